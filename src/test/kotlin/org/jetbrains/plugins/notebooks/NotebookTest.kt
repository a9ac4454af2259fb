/*
 * Tests notebook editing: insert-cell actions, cell pointers that follow those edits, and Python
 * indentation on Enter inside and outside notebooks. open writes a temporary file and opens it in
 * an editor. A .ipynb name gets nbformat JSON with one code cell per source, and a .py name gets
 * the first source as plain text. enter appends a line and asks the Python line indent provider
 * for the indent at the end of the document.
 */
package org.jetbrains.plugins.notebooks

import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.codeStyle.lineIndent.LineIndentProvider
import com.jetbrains.python.PythonLanguage
import java.io.File
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.jupyter.editor.cellIndex
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterPsiCell
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines.CellType.CODE
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines.CellType.MARKDOWN
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class NotebookTest {
  @TempDir lateinit var dir: File
  private val project = Project(null)
  /**
   * single fails unless exactly one registered provider suits Python.
   */
  private val indent = LineIndentProvider.EP_NAME.extensionList.single { it.isSuitableFor(PythonLanguage) }

  private fun open(name: String, vararg sources: String): Editor {
    // Sources go into JSON strings unescaped, so they must not contain quotes, backslashes or
    // newlines.
    val json = """{"cells": [${sources.joinToString { """{"cell_type": "code", "source": "$it"}""" }}]}"""
    val file = File(dir, name).apply { writeText(if (name.endsWith(".py")) sources[0] else json) }
    return FileEditorManager.getInstance(project).openFile(LocalFileSystem.getInstance().findFileByPath(file.path)!!)
  }

  // Types line and Enter at the end; gives the new line's indent
  private fun enter(editor: Editor, line: String): String? {
    editor.document.insertString(editor.document.textLength, line + "\n")
    // The document end is the start of the new empty line.
    return indent.getLineIndent(project, editor, PythonLanguage, editor.document.textLength)
  }

  @Test
  fun `insert-cell actions add an empty cell of their type above or below the caret, which moves in`() {
    // Each entry gives the action id, the expected cell type and the index where the new cell
    // lands. Above the second cell gives index 1, below it gives 2.
    for ((id, type, index) in listOf(Triple("NotebookInsertCellAbove", CODE, 1), Triple("NotebookInsertCellBelow", CODE, 2),
        Triple("NotebookInsertMarkdownCellAbove", MARKDOWN, 1), Triple("NotebookInsertMarkdownCellBelow", MARKDOWN, 2))) {
      val editor = open("$id.ipynb", "a = 1", "b = 2")
      val lines = NotebookCellLines.get(editor.document)
      // Puts the caret two characters into cell 1's source, so each action works relative to that
      // cell.
      editor.caretModel.moveToOffset(lines.intervals[1].source.first + 2)
      // Cell 1's PSI is taken before the action, to check afterwards that its pointer followed the
      // cell.
      val old = editor.virtualFile!!.getJupyterPsiCell(project, 1)!!
      // The data context gives the editor for EDITOR and null for every other key.
      ActionManager.getInstance().getAction(id)!!.actionPerformed(AnActionEvent(project) { if (CommonDataKeys.EDITOR.`is`(it)) editor else null })

      val cells = editor.virtualFile!!.notebook.cells
      // The empty cell sits at index among the original sources. Inserting above gives "a = 1",
      // "", "b = 2".
      assertEquals(mutableListOf("a = 1", "b = 2").apply { add(index, "") }, cells.map { it.source }, id)
      assertEquals(type, cells[index].type, id)
      // The document's cell lines agree with the notebook model's cell types.
      assertEquals(cells.map { it.type }, lines.intervals.map { it.type }, id)
      // The caret moves into the new cell.
      assertEquals(index, lines.intervalAt(editor.caretModel.offset).ordinal, id)
      // Inserting above (index 1) moves "b = 2" to 2, and inserting below (index 2) leaves it at
      // 1. Both equal 3 − index.
      assertEquals(3 - index, old.cellIndex, id)
      // The old PSI still reads "b = 2", so its pointer was kept and not reset.
      assertEquals("b = 2", old.source.text, id)
    }
  }

  @Test
  fun `Enter in notebook code indents one level more after a colon and the same after a plain line`() {
    val editor = open("loop.ipynb", "for i in range(3):")
    // The first Enter after the colon line gives a four-space indent.
    assertEquals("    ", enter(editor, ""))
    // After an indented plain line, the next line keeps four spaces.
    assertEquals("    ", enter(editor, "    x = 1"))
    // The typed text is carried into the notebook model's cell source.
    assertEquals("for i in range(3):\n    x = 1\n", editor.virtualFile!!.notebook.cells[0].source)
  }

  @Test
  fun `no indent outside notebook Python code`() {
    // A plain .py file is not notebook code, so the provider returns null.
    assertNull(enter(open("plain.py", "for i in range(3):"), ""))
    // The provider does not apply to other languages such as Markdown.
    assertFalse(indent.isSuitableFor(Language("Markdown")))
  }
}
