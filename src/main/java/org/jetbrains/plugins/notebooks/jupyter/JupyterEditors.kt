/*
 * A notebook's editors, cells' progress status, and the repaint of a cell's output area, which
 * the example host prints.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.editor.getAllIntervalPointers
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionStatus
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import java.util.concurrent.ConcurrentHashMap

/**
 * Gives the editors open for the file in this project, which may be none.
 */
fun Project.getAllEditorsByJupyterVirtualFile(file: VirtualFile) = FileEditorManager.getInstance(this).getEditors(file)

/**
 * Runs later on the UI thread. A pointer whose cell is gone yields no ordinal, and then nothing is
 * printed.
 */
fun Editor.notifyOutputChange(pointer: NotebookIntervalPointer) = invokeLater {
  val index = pointer.get()?.ordinal ?: return@invokeLater
  val cell = virtualFile!!.notebook.cells[index]
  // Each output gives "text", else data's text/plain, else the error name, trimmed. For example, a
  // stream "4\n" gives "4"; an output with none of these gives null.
  val outputs = cell.outputs.orEmpty().map { (it["text"] ?: it["data"]?.get("text/plain") ?: it["ename"])?.asText()?.trim() }
  // For example, "Cell 0 [3] OK: [4]". A missing execution count or status prints as empty.
  println("Cell $index [${cell.executionCount ?: ""}] ${project!!.service<JupyterInlayProgressStatusManager>().statuses[pointer] ?: ""}: $outputs")
}

class JupyterInlayProgressStatusManager {
  val statuses = ConcurrentHashMap<NotebookIntervalPointer, String>()

  /**
   * Starting a run overwrites any earlier status with RUNNING.
   */
  fun executionStarted(pointer: NotebookIntervalPointer) = statuses.put(pointer, "RUNNING")

  /**
   * putIfAbsent keeps a status already set, so output arriving after a run stopped doesn't turn it
   * back to RUNNING.
   */
  fun outputAdded(pointer: NotebookIntervalPointer, session: JupyterNotebookSession) = statuses.putIfAbsent(pointer, "RUNNING")

  /**
   * Stores OK, ERROR or ABORTED.
   */
  fun executionStopped(pointer: NotebookIntervalPointer, editor: Editor, status: JupyterExecutionStatus) = statuses.put(pointer, status.name)

  /**
   * Removes the statuses of every cell pointer of the editor's document.
   */
  fun clearStatusForEachCell(editor: Editor) = editor.getAllIntervalPointers().forEach { statuses.remove(it) }
}
