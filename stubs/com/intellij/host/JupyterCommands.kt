/*
 * Example host commands running the open notebook's cells on the kernel.
 */
package com.intellij.host

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterPsiCell

fun registerJupyterCommands() {
  val manager = JupyterCellExecutionManager.getInstance(ExampleHost.project)
  val cell = { args: List<String> -> editor.virtualFile!!.getJupyterPsiCell(ExampleHost.project, args[0].toInt())!! }
  ExampleHost.command("run", "run CELL: runs the cell") { manager.execute(cell(it)) { e -> println("Run failed: $e") } }
  ExampleHost.command("interrupt", "interrupt CELL: stops its run") { manager.interrupt(cell(it)) }
  ExampleHost.command("sleep", "sleep SECONDS: waits") { Thread.sleep(it[0].toLong() * 1000) }
}
