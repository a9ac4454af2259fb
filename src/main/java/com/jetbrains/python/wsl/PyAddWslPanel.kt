/*
 * Provides the panel for adding a Python interpreter that lives inside a WSL distribution. The
 * constructor fetches installed distributions asynchronously, then on the event thread shows
 * either a not-installed message or the normal form with a default interpreter path. Validation
 * checks that distributions exist and that the interpreter maps to an existing Windows file before
 * the base checks. createSdk runs the interpreter to learn its version and builds the SDK name
 * from it.
 */
package com.jetbrains.python.wsl

import com.intellij.execution.wsl.WSLDistribution
import com.intellij.execution.wsl.WslDistributionManager
import com.intellij.execution.wsl.ui.WslPathBrowser
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.wsl.remoteSdk.WSLCredentialsEditor
import com.intellij.wsl.remoteSdk.WSLCredentialsHolder
import com.intellij.wsl.remoteSdk.WSLCredentialsType
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.Result
import com.jetbrains.python.packaging.PyExecutionException
import com.jetbrains.python.remote.PyRemoteInterpreterUtil
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.remote.sdk.add.PyAddSdkUsingCredentialsEditor
import com.jetbrains.python.remote.sdk.add.createAndInitRemoteSdk
import java.awt.BorderLayout
import java.awt.event.ActionListener
import java.util.function.Consumer
import javax.swing.Icon
import javax.swing.JTextPane

class PyAddWslPanel(existingSdks: List<Sdk>) : PyAddSdkUsingCredentialsEditor(existingSdks, WSLCredentialsType.getInstance()) {
  override val icon: Icon = AllIcons.RunConfigurations.Wsl
  override val credentialsEditor: WSLCredentialsEditor by lazy { WSLCredentialsEditor() }
  private val browser: WslPathBrowser

  init{
    val future = WslDistributionManager.getInstance().installedDistributionsFuture
    // The Swing changes are posted with invokeLater, and ModalityState.any() lets them run even
    // while a modal dialog is showing.
    future.thenAcceptAsync(
      Consumer { distros: List<WSLDistribution> ->
        ApplicationManager.getApplication().invokeLater({
          if (distros.isEmpty()) {
            setLayout(BorderLayout())
            val pane = JTextPane()
            add(Messages.configureMessagePaneUi(pane, PythonWslBundle.message("wsl.distribution.not_installed", "ms-windows-store://search/?query=Linux")), BorderLayout.NORTH)
          }
          else {
            initUI()
            interpreterPathField.text = "/usr/bin/python"
          }
        }, ModalityState.any())
      })
    // The browser is created right away rather than in the callback, so the browse listener has it
    // whichever layout ends up shown.
    browser = WslPathBrowser(interpreterPathField)
  }

  override val panelName: String
    get() = PythonWslBundle.message("python.add.sdk.panel.name.wsl")

  override fun getHelpersPath(credentials: WSLCredentialsHolder): String? {
    return null
  }
  
  override fun validateAll(): List<ValidationInfo> {
    // Only a loaded, empty cache blocks validation; a null cache (not yet loaded) lets the
    // remaining checks run.
    if (WslDistributionManager.getInstance().cachedInstalledDistributions?.isEmpty() == true) {
      return listOf(ValidationInfo(PythonProBundle.message("python.wsl.error.no.installed.distributions")))
    }
    // Skipped when no distribution is selected. Otherwise the Linux path, e.g. /usr/bin/python, is
    // turned into its Windows path for that distribution; a missing or nonexistent file fails
    // validation.
    credentialsEditor.getWslDistribution()?.let { distribution: WSLDistribution ->
      val interpreterPath = interpreterPathField.text
      val virtualFile = LocalFileSystem.getInstance().findFileByPath(distribution.getWindowsPath(interpreterPath))
      if (virtualFile?.exists() != true) return listOf(ValidationInfo(PythonProBundle.message("python.wsl.bad.interpreter.path")))
    }
    
    return super.validateAll()
  }
  
  override fun getBrowseButtonActionListener(): ActionListener {
    return ActionListener {
      val distribution = credentialsEditor.getWslDistribution()
      if (distribution != null) {
        // Clicking browse does nothing while no distribution is selected.
        browser.browsePath(distribution, credentialsEditor.getMainPanel(), false)
      }
    }
  }
  
  
  override fun createSdk(additionalData: PyRemoteSdkAdditionalData): Sdk {
    return createAndInitRemoteSdk(data = additionalData, existingSdks = existingSdks, suggestedName = validateDataAndSuggestName(additionalData))
  }

  private fun validateDataAndSuggestName(sdkAdditionalData: PyRemoteSdkAdditionalData): String {
    // A null version becomes PyExecutionException, which propagates out of createSdk; flavor is
    // assumed non-null. The name reads "<language level> @ <distribution name>", or an error text
    // if the distribution cannot be resolved.
    val version = PyRemoteInterpreterUtil.getInterpreterVersion(null, sdkAdditionalData, false) ?: throw PyExecutionException(PythonWslBundle.message("wsl.bad_command"), sdkAdditionalData.interpreterPath, emptyList())
    val level = sdkAdditionalData.flavor!!.getLanguageLevelFromVersionString(version)
    return when (val result = sdkAdditionalData.getDistribution()) {
      is Result.Success -> "$level @ " + result.result.presentableName
      is Result.Failure -> "Error: ${result.error}"
    }
  }

  /**
   * Credentials are applied only when getWslCredentials returns some for this data.
   */
  internal fun configure(data: PyRemoteSdkAdditionalData) {
    interpreterPathField.text = data.interpreterPath
    getWslCredentials(data)?.let(credentialsEditor::init)
  }
}
