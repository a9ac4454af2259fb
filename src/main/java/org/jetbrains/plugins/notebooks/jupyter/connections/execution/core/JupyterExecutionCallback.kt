/*
 * Callbacks that receive the kernel's messages answering one request: each hears the messages of
 * its channel (SHELL by default), by type. A session delivers to a callback until the reply (for
 * SHELL) or until the callback finalizes itself, and expires the callbacks still registered when
 * its kernel goes.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageChannel
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage

interface JupyterExecutionCallback {
  val channel: JupyterMessageChannel get() = JupyterMessageChannel.SHELL
  /** Once true, the session delivers nothing more to this callback */
  val isFinalized: Boolean get() = false

  /** A SHELL reply other than execute_reply */
  fun onReply(reply: JupyterMessage) {}
  fun onExecuteReply(message: JupyterMessage) {}
  /** stream, execute_result and error outputs */
  fun onUpdateOutput(message: JupyterMessage) {}
  fun onDisplayData(message: JupyterMessage) {}
  fun onClearOutput(message: JupyterMessage) {}
  fun onStatus(message: JupyterStatusMessage) {}
  /** The kernel went while this callback was still waiting */
  fun expire() {}
}

abstract class JupyterExecutionCallbackAdapter : JupyterExecutionCallback {
  @Volatile
  final override var isFinalized = false
    private set

  fun finalizeCallback() {
    isFinalized = true
  }
}
