/*
 * The base of the panels adding a remote interpreter: a credentials editor and an interpreter path
 * field with a browse button. The add-interpreter dialog validates it, then calls getOrCreateSdk.
 * Its credentials are WSL's, those of the one panel built on it.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.wsl.remoteSdk.WSLCredentialsEditor
import com.intellij.wsl.remoteSdk.WSLCredentialsHolder
import com.intellij.wsl.remoteSdk.WSLCredentialsType
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import java.awt.event.ActionListener
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * initUI is not called here. A subclass calls it once its abstract members are set, because initUI
 * reads credentialsEditor and the browse listener.
 */
abstract class PyAddSdkUsingCredentialsEditor(val existingSdks: List<Sdk>, private val credentialsType: WSLCredentialsType) : JPanel() {
  abstract val icon: Icon
  abstract val panelName: String
  abstract val credentialsEditor: WSLCredentialsEditor
  val interpreterPathField = JTextField(20)

  protected abstract fun getHelpersPath(credentials: WSLCredentialsHolder): String?
  protected abstract fun getBrowseButtonActionListener(): ActionListener
  protected abstract fun createSdk(additionalData: PyRemoteSdkAdditionalData): Sdk

  /**
   * Components are added in this order, which is the order they appear in the panel's default flow
   * layout.
   */
  protected fun initUI() {
    add(credentialsEditor.getMainPanel())
    add(JLabel(PythonProBundle.message("python.sdk.interpreter.path")))
    add(interpreterPathField)
    add(JButton("...").apply { addActionListener(getBrowseButtonActionListener()) })
  }

  /**
   * The only check here is that the path is not blank; a path of spaces fails too. An empty list
   * means valid, and subclasses may add checks.
   */
  open fun validateAll() =
    if (interpreterPathField.text.isBlank()) listOf(ValidationInfo(PythonProBundle.message("python.sdk.empty.interpreter.path"))) else emptyList()

  /**
   * Each call makes new credentials of credentialsType and fills them from the editor through
   * saveCredentials. It pairs them with the untrimmed path text and lets the subclass build the
   * Sdk.
   */
  fun getOrCreateSdk() =
    createSdk(PyRemoteSdkAdditionalData(interpreterPathField.text, credentialsType.createCredentials().also(credentialsEditor::saveCredentials)))
}

/**
 * Takes the first name not already used by an existing SDK: the suggestion itself, then "name
 * (2)", "name (3)" and so on. For example, with "Py" and "Py (2)" taken, it gives "Py (3)".
 */
fun createAndInitRemoteSdk(data: PyRemoteSdkAdditionalData, existingSdks: List<Sdk>, suggestedName: String): Sdk {
  val names = existingSdks.map { it.name }
  val name = (sequenceOf(suggestedName) + generateSequence(2) { it + 1 }.map { "$suggestedName ($it)" }).first { it !in names }
  return Sdk(name, data)
}
