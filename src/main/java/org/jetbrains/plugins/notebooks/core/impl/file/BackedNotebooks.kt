/*
 * Backed notebooks (.ipynb): the model, read once and kept on the file, and the document made from
 * it, each cell's source after a marker line; edits of a source reach the model.
 */
package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManagerListener
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

private val NOTEBOOK = Key.create<JupyterNotebook>("notebook")

fun VirtualFile?.takeIfBackedNotebook() = this?.takeIf { it.extension == "ipynb" }

@JvmName("takeIfBackedNotebookOf")
fun takeIfBackedNotebook(file: VirtualFile?) = file.takeIfBackedNotebook()

fun VirtualFile.assertBackedNotebook() = require(extension == "ipynb") { "$path is not a notebook" }

@JvmName("assertBackedNotebookOf")
fun assertBackedNotebook(file: VirtualFile) = file.assertBackedNotebook()

val VirtualFile.notebook get() = getUserData(NOTEBOOK) ?: JupyterNotebook(contentsToByteArray()).also { putUserData(NOTEBOOK, it) }

class NotebookDocumentLoader : FileDocumentManagerListener {
  override fun fileContentLoaded(file: VirtualFile, document: Document) {
    val cells = file.takeIfBackedNotebook()?.notebook?.cells ?: return
    document.setText(cells.joinToString("\n") { "${it.type.marker}\n${it.source}" })
    val lines = NotebookCellLines.get(document)
    document.addDocumentListener {
      lines.intervals.takeIf { it.size == cells.size }?.forEach { cells[it.ordinal].source = document.text.substring(it.source) }
    }
  }
}
