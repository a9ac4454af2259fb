/*
 * Example host commands running the open notebook's cells on the kernel.
 */
package com.intellij.host

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterPsiCell
import javax.swing.SwingUtilities

fun registerJupyterCommands() {
  val manager = JupyterCellExecutionManager.getInstance(ExampleHost.project)
  val cell = { args: List<String> -> editor.virtualFile!!.getJupyterPsiCell(ExampleHost.project, args[0].toInt())!! }
  ExampleHost.command("run", "run CELL: runs the cell") { manager.execute(cell(it)) { e -> println("Run failed: $e") } }
  ExampleHost.command("interrupt", "interrupt CELL: stops its run") { manager.interrupt(cell(it)) }
  ExampleHost.command("loaded", "loaded CELL: its table output has loaded") {
    SwingUtilities.invokeAndWait { manager.notifyAsyncOutputLoaded(cell(it)) }
  }
  ExampleHost.command("kernel-info", "kernel-info: asks the notebook's kernel for its info") {
    val session = JupyterRuntimeService.getInstance(ExampleHost.project).getOrCreateSession(editor.virtualFile!!)
    println("Sent " + manager.sendMessageToKernel(session, JupyterMessage.create("kernel_info_request", session.sessionId, mapOf()),
      object : JupyterExecutionCallback { override fun onReply(reply: JupyterMessage) = println("Kernel info: ${reply["implementation"]?.asText()}") }))
  }
  ExampleHost.command("sleep", "sleep SECONDS: waits") { Thread.sleep(it[0].toLong() * 1000) }
}
