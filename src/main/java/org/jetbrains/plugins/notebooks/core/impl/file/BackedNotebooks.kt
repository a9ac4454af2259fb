/*
 * Backed notebooks: files with the .ipynb extension. A notebook's model is read from the file's
 * JSON once and kept on the file. Its document, made from the model when the file's content is
 * loaded, shows each cell's source after a marker line; edits of a cell's source reach the model.
 */
package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManagerListener
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

private val NOTEBOOK = Key.create<JupyterNotebook>("JupyterNotebook")

fun VirtualFile?.takeIfBackedNotebook(): VirtualFile? = this?.takeIf { it.extension == "ipynb" }

@JvmName("takeIfBackedNotebookOf")
fun takeIfBackedNotebook(file: VirtualFile?): VirtualFile? = file.takeIfBackedNotebook()

fun VirtualFile.assertBackedNotebook() = require(takeIfBackedNotebook() != null) { "$path is not a notebook" }

@JvmName("assertBackedNotebookOf")
fun assertBackedNotebook(file: VirtualFile) = file.assertBackedNotebook()

val VirtualFile.notebook: JupyterNotebook
  get() = getUserData(NOTEBOOK) ?: JupyterNotebook.read(contentsToByteArray()).also { putUserData(NOTEBOOK, it) }

class NotebookDocumentLoader : FileDocumentManagerListener {
  override fun fileContentLoaded(file: VirtualFile, document: Document) {
    val cells = file.takeIfBackedNotebook()?.notebook?.cells ?: return
    document.setText(cells.joinToString("\n") { "${it.type.marker}\n${it.source}" })
    val lines = NotebookCellLines.get(document)
    document.addDocumentListener {
      val intervals = lines.intervals
      if (intervals.size == cells.size) intervals.forEach { cells[it.ordinal].source = document.text.substring(lines.sourceRange(it)) }
    }
  }
}
