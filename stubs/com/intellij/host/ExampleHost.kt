/*
 * Example host, a stand-in for the host IDE: loads the plug-ins registered in META-INF/plugin.xml,
 * opens a project on the current folder and runs one typed command a line from standard input,
 * printing what the IDE would show. `help` lists the commands; end of input quits.
 */
package com.intellij.host

import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.project.Project
import java.awt.GraphicsEnvironment
import java.io.File
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

class Command(val usage: String, val run: (List<String>) -> Unit)

object ExampleHost {
  val project = Project(File("").absolutePath)
  val commands = linkedMapOf<String, Command>()
  private var window: JFrame? = null

  fun command(name: String, usage: String, run: (List<String>) -> Unit) {
    commands[name] = Command(usage, run)
  }

  fun flushEventQueue() = repeat(3) { SwingUtilities.invokeAndWait {} }

  fun show(title: String, component: JComponent) {
    if (GraphicsEnvironment.isHeadless()) return
    SwingUtilities.invokeLater {
      val frame = window ?: JFrame("Example host").also { window = it; it.setSize(800, 500) }
      frame.title = title
      frame.contentPane.removeAll()
      frame.contentPane.add(component)
      frame.validate()
      frame.isVisible = true
    }
  }

  fun run(line: String) {
    val words = line.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    if (words.isEmpty()) return
    val command = commands[words[0]] ?: return println("Unknown command ${words[0]}; type help")
    try {
      command.run(words.drop(1))
    }
    catch (e: Exception) {
      println("Failed: $e")
    }
    flushEventQueue()
  }
}

fun main() {
  println("Project opened: ${ExampleHost.project.basePath}; actions registered: ${PluginXml.actions.keys}")
  ExampleHost.command("help", "help: lists the commands") { ExampleHost.commands.values.forEach { println("  " + it.usage) } }
  registerTargetCommands()
  registerDeploymentCommands()
  registerTableCommands()
  registerWslCommands()
  registerNotebookCommands()
  registerJupyterCommands()
  registerSshCommands()
  registerWizardCommands()
  registerCompletionCommands()
  generateSequence(::readLine).forEach(ExampleHost::run)
  ExampleHost.project.dispose()
  exitProcess(0)
}
