/*
 * Callbacks of the kernel's answers to one request: each hears those of its channel, by type,
 * until the reply (SHELL) or until it finalizes itself; the session expires those left when its
 * kernel goes. Extensions may add callbacks to each cell run.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageChannel
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

interface JupyterExecutionCallback {
  val channel get() = JupyterMessageChannel.SHELL
  val isFinalized get() = false

  /** A SHELL reply but execute_reply */
  fun onReply(reply: JupyterMessage) {}
  fun onExecuteReply(message: JupyterMessage) {}
  /** A stream, execute_result or error */
  fun onUpdateOutput(message: JupyterMessage) {}
  fun onDisplayData(message: JupyterMessage) {}
  fun onClearOutput(message: JupyterMessage) {}
  fun onStatus(message: JupyterStatusMessage) {}
  fun expire() {}
}

abstract class JupyterExecutionCallbackAdapter : JupyterExecutionCallback {
  @Volatile
  final override var isFinalized = false

  fun finalizeCallback() {
    isFinalized = true
  }
}

interface JupyterCellExecutionCallbackFactory {
  fun create(psiCell: JupyterPsiCell): JupyterExecutionCallback?

  companion object {
    val EP_NAME = ExtensionPointName<JupyterCellExecutionCallbackFactory>("intellij.jupyter.cellExecutionCallbackFactory")
  }
}
