/* Runs helper commands silently on a notebook's kernel and waits for their replies. */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import java.util.concurrent.CountDownLatch

object JupyterVarsCommandExecutor {
  /**
   * Returns the same object for every project.
   */
  fun getInstance(project: Project) = this

  /**
   * Sends every command to the cell's kernel, then blocks the caller until the latch reaches zero.
   * Both the lambda and onExecuteReply count it down. An empty list returns at once.
   */
  fun executeCommands(project: Project, commands: List<String>, cell: JupyterPsiCell) {
    val left = CountDownLatch(commands.size)
    for (code in commands) JupyterCellExecutionManager.getInstance(project).executeCode(code, cell, true, false, { left.countDown() }, object : JupyterExecutionCallback {
      override fun onExecuteReply(message: JupyterMessage) = left.countDown()
    }, true)
    left.await()
  }
}

/**
 * Gives the PSI of the file's first cell. It throws if the file has no view provider or no cells.
 */
fun findAnyCell(file: VirtualFile, project: Project) = file.getJupyterPsiCell(project, 0)!!
