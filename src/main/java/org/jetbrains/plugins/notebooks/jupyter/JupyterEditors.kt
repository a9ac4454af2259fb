/*
 * A notebook's editors, each cell's progress status, and the repaint of a cell's output area,
 * which the example host, having none, prints.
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
import java.util.Collections

fun Project.getAllEditorsByJupyterVirtualFile(file: VirtualFile) = FileEditorManager.getInstance(this).getEditors(file)

fun Editor.notifyOutputChange(pointer: NotebookIntervalPointer) = invokeLater {
  val index = pointer.get()?.ordinal ?: return@invokeLater
  val cell = virtualFile!!.notebook.cells[index]
  val statuses = project!!.service<JupyterInlayProgressStatusManager>().statuses
  val outputs = cell.outputs.orEmpty().map { (it["text"] ?: it["data"]?.get("text/plain") ?: it["ename"])?.asText()?.trim() }
  println("Cell $index [${cell.executionCount ?: " "}] ${if (pointer in statuses) statuses[pointer] ?: "RUNNING" else ""}: $outputs")
}

class JupyterInlayProgressStatusManager {
  /** Null while running, then the run's status */
  val statuses: MutableMap<NotebookIntervalPointer, JupyterExecutionStatus?> = Collections.synchronizedMap(HashMap())

  fun executionStarted(pointer: NotebookIntervalPointer) = statuses.put(pointer, null)

  /** Output shows a cell without status (run through executeCode) running */
  fun outputAdded(pointer: NotebookIntervalPointer, session: JupyterNotebookSession) = statuses.putIfAbsent(pointer, null)

  fun executionStopped(pointer: NotebookIntervalPointer, editor: Editor, status: JupyterExecutionStatus) = statuses.put(pointer, status)

  fun clearStatusForEachCell(editor: Editor) = statuses.keys.removeAll(editor.getAllIntervalPointers().toSet())
}
