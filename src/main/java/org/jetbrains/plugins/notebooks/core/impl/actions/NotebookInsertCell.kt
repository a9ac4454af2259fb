/*
 * Inserts an empty cell above or below the caret's cell, in the model and the text, with the caret in it.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.core.impl.file.takeIfBackedNotebook
import org.jetbrains.plugins.notebooks.jupyter.actions.ActionDestination
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

/**
 * destination's ordinal (UP 0, DOWN 1) is added to the caret cell's index. UP inserts at that
 * index, above the cell, and DOWN inserts after it.
 */
abstract class NotebookInsertCell(val destination: ActionDestination, val type: NotebookCellLines.CellType, text: String?) : AnAction(text) {
  override fun actionPerformed(e: AnActionEvent) {
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return
    // Nothing happens without an editor or outside a backed .ipynb notebook.
    val cells = editor.virtualFile.takeIfBackedNotebook()?.notebook?.cells ?: return
    val document = editor.document
    val lines = NotebookCellLines.get(document)
    // For example, with the caret in cell 2 and DOWN, index is 3.
    val index = lines.intervalAt(editor.caretModel.offset).ordinal + destination.ordinal
    // next is the cell the new one goes before; it is null when the new cell is appended at the
    // end.
    val next = lines.intervals.getOrNull(index)
    // The model gains the cell before the text changes. The listener of NotebookDocumentLoader
    // copies sources only when cell and interval counts match.
    cells.add(index, JupyterCell(type, ""))
    // Appending adds the newline that separates it from the last source, then the marker and an
    // empty source. Inserting before next adds the marker, an empty source line and the separator.
    if (next == null) document.insertString(document.textLength, "\n${type.marker}\n")
    else document.insertString(next.start, "${type.marker}\n\n")
    // The intervals are read again after the insert, so index now points to the new cell, and the
    // caret goes to its source start.
    editor.caretModel.moveToOffset(lines.intervals[index].source.first)
  }
}
