/*
 * The WSL add-interpreter panel as the host dialog creates it, and the helpers path of WSL runs.
 */
package com.jetbrains.python.wsl

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.wsl.WSLDistribution
import com.intellij.execution.wsl.target.WslTargetEnvironmentConfiguration
import com.intellij.execution.wsl.target.WslTargetEnvironmentRequest
import com.intellij.host.openWslPanel
import com.intellij.wsl.remoteSdk.WSLCredentialsHolder
import com.jetbrains.python.PythonHelpersLocator
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.run.target.helpersAware
import java.io.File
import javax.swing.JTextPane
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class PyAddWslPanelTest {
  /**
   * The property must be set before the panel is opened. Tests give Name=root pairs separated by
   * commas, and an empty value for no distributions.
   */
  private fun panel(distributions: String): PyAddWslPanel {
    System.setProperty("wsl.distributions", distributions)
    return openWslPanel(emptyList())
  }

  /**
   * Runs every validation and keeps only the messages, so an empty list means the panel is valid.
   */
  private fun PyAddWslPanel.errors() = validateAll().map { it.message }

  @Test
  fun `no distributions show the store link and fail validation`() {
    val panel = panel("")
    // With nothing installed, the first child is a text pane linking to the Windows store.
    assertTrue((panel.getComponent(0) as JTextPane).text.contains("ms-windows-store://"))
    assertEquals(listOf(PythonProBundle.message("python.wsl.error.no.installed.distributions")), panel.errors())
  }

  @Test
  fun `configured Debian interpreter names the SDK, bad and empty paths fail`() {
    // Two distributions, where Other points at a root that does not exist.
    val panel = panel("Other=/nonexistent,Debian=/")
    // Before configure, the path field holds /usr/bin/python.
    assertEquals("/usr/bin/python", panel.interpreterPathField.text)
    // configure loads SDK data for Debian with /usr/bin/python3, which then passes validation.
    panel.configure(PyRemoteSdkAdditionalData("/usr/bin/python3", WSLCredentialsHolder(WSLDistribution("Debian", File("/")))))
    assertEquals(emptyList<String>(), panel.errors())
    // The SDK name is the Python version, then @, then the distribution, for example "Python 3.11
    // @ Debian".
    assertTrue(Regex("Python 3\\.\\d+ @ Debian").matches(panel.getOrCreateSdk().name))
    // A path that does not exist and an empty path each give their own single error.
    panel.interpreterPathField.text = "/usr/bin/no-python"
    assertEquals(listOf(PythonProBundle.message("python.wsl.bad.interpreter.path")), panel.errors())
    panel.interpreterPathField.text = ""
    assertEquals(listOf(PythonProBundle.message("python.sdk.empty.interpreter.path")), panel.errors())
  }

  @Test
  fun `helpers root is mapped into the distribution, else the run fails`() {
    val helpers = PythonHelpersLocator.getHelpersRoot()
    // Asks a WSL target request for its helpers-aware form, prepares the helpers and applies them
    // to a new environment, which gives their path inside the distribution.
    fun helpersPath(distribution: WSLDistribution?) =
      WslTargetEnvironmentRequest(WslTargetEnvironmentConfiguration(distribution)).helpersAware()!!.preparePyCharmHelpers().apply(TargetEnvironment())
    // With the distribution root set to the helpers' parent, the helpers map to / plus their
    // directory name. A parent /opt/x with a helpers folder named helpers gives /helpers.
    assertEquals("/" + helpers.name, helpersPath(WSLDistribution("Debian", helpers.parentFile)))
    // No distribution, or one whose root does not hold the helpers, throws IllegalStateException.
    assertThrows<IllegalStateException> { helpersPath(null) }
    assertThrows<IllegalStateException> { helpersPath(WSLDistribution("Other", File("/nonexistent"))) }
  }
}
