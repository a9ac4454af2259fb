/*
 * Pieces of running cells: failures, what an execute reply says of a run, the listener of run
 * starts and finishes, clearing a cell's output, and whether it has outputs that load later.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import java.io.IOException

class JupyterKernelTerminatedException(kernelId: String) : IOException("Kernel $kernelId is gone")

class JupyterInterruptedException(message: String) : RuntimeException(message)

class JupyterWebSocketClientClosedException(message: String?) : IOException(message)

enum class JupyterExecutionStatus { OK, ERROR, ABORTED }

fun JupyterMessage.getExecutionStatus() = JupyterExecutionStatus.valueOf(this["status"]!!.asText().uppercase())

/** None in an aborted reply */
fun JupyterMessage.getExecutionCount() = this["execution_count"]?.asInt()

interface JupyterCellExecutionListener {
  fun executionStarted(cell: JupyterPsiCell) {}
  fun executionFinished(cell: JupyterPsiCell) {}
}

fun clearOutput(project: Project, file: VirtualFile, cellIndex: Int) {
  file.notebook.cells[cellIndex].outputs = null
}

/** Tables (data resources) load their data later */
fun hasAsyncOutput(project: Project, file: VirtualFile, cellIndex: Int, cell: JupyterCell) =
  cell.outputs.orEmpty().any { it["data"]?.has("application/vnd.dataresource+json") == true }
