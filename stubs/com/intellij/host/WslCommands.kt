/*
 * Example host commands for WSL interpreters: the add-interpreter dialog's WSL panel and the
 * helpers path of a Python run in a WSL distribution.
 */
package com.intellij.host

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.wsl.WslDistributionManager
import com.intellij.execution.wsl.target.WslTargetEnvironmentConfiguration
import com.intellij.execution.wsl.target.WslTargetEnvironmentRequest
import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.run.target.helpersAware
import com.jetbrains.python.wsl.PyAddWslPanel
import java.awt.Component
import java.awt.Container
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.text.JTextComponent

fun openWslPanel(existingSdks: List<Sdk>) =
  PluginXml.createTaking("Pythonid.addSdkPanel", existingSdks).filterIsInstance<PyAddWslPanel>().first().also { ExampleHost.flushEventQueue() }

private fun describe(c: Component): List<String> = when (c) {
  is JLabel -> listOf(c.text)
  is JComboBox<*> -> listOf("[${c.selectedItem}]")
  is JTextComponent -> listOf(c.text)
  is Container -> c.components.flatMap(::describe)
  else -> emptyList()
}

fun registerWslCommands() {
  val sdks = mutableListOf<Sdk>()
  lateinit var panel: PyAddWslPanel
  ExampleHost.command("wsl-panel", "wsl-panel: opens the add-interpreter panel for WSL") {
    panel = openWslPanel(sdks)
    ExampleHost.show(panel.panelName, panel)
    println(describe(panel).joinToString(" "))
  }
  ExampleHost.command("wsl-path", "wsl-path PATH: sets its interpreter path") { panel.interpreterPathField.text = it.joinToString(" ") }
  ExampleHost.command("wsl-validate", "wsl-validate: prints its errors") { panel.validateAll().forEach { println("Error: ${it.message}") } }
  ExampleHost.command("wsl-create", "wsl-create: creates its SDK") { println("SDK: " + panel.getOrCreateSdk().also(sdks::add).name) }
  ExampleHost.command("wsl-helpers", "wsl-helpers [DISTRIBUTION]: the helpers path of a run there") { args ->
    val distribution = WslDistributionManager.installedDistributionsFuture.get().find { it.name == args.firstOrNull() }
    val request = WslTargetEnvironmentRequest(WslTargetEnvironmentConfiguration(distribution))
    println("Helpers: " + request.helpersAware()?.preparePyCharmHelpers()?.apply(TargetEnvironment()))
  }
}
