/*
 * Steps of the wizard that adds an SSH interpreter. Each shows a form; a step hands the next one to
 * the listener (the wizard).
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import javax.swing.JComponent
import javax.swing.JLabel

/**
 * The wizard is the listener; a state hands it the next state, and the wizard swaps in that
 * state's form.
 */
interface InternalStateListener {
  fun onStateChanged(state: CreateSshInterpreterWizardState)
}

/**
 * Each state builds its form once, so getForm returns the same component on every call.
 */
abstract class CreateSshInterpreterWizardState {
  abstract fun getForm(): JComponent
}

/**
 * listener and previousState are only constructor parameters here. previousHit is volatile, so a
 * write to it is seen at once by other threads, such as the one getConnectionThread gives.
 */
abstract class AbstractConnectingState(listener: InternalStateListener, previousState: CreateSshInterpreterWizardState) : CreateSshInterpreterWizardState() {
  @Volatile var previousHit = false
  abstract fun getConnectionThread(): Thread
}

class FinishNewServerConfigurationState(listener: InternalStateListener, project: Project?, module: Module?, existingSdks: List<Sdk>,
                                        data: NewDeploymentServerData, previousState: CreateSshInterpreterWizardState) : CreateSshInterpreterWizardState() {
  /**
   * The label is fixed at construction from the credentials of data, so later changes to them
   * don't show.
   */
  private val form = JLabel(with(data.newSshUiData) { "Logged in to $userName@$host:$port" })
  override fun getForm() = form
}

class SshAuthenticationSetupState(listener: InternalStateListener, username: String, host: String, port: Int,
                                  previousState: CreateSshInterpreterWizardState, project: Project?, module: Module?,
                                  existingSdks: List<Sdk>, message: String?) : CreateSshInterpreterWizardState() {
  /**
   * listOfNotNull drops a null message. With no message the label reads "Log in to u@h:22", and
   * with "Wrong password" it reads "Log in to u@h:22: Wrong password".
   */
  private val form = JLabel(listOfNotNull("Log in to $username@$host:$port", message).joinToString(": "))
  override fun getForm() = form
}

class SshConnectionFailureState(username: String, host: String, port: Int, listener: InternalStateListener,
                                previousState: CreateSshInterpreterWizardState, errorMessage: String) : CreateSshInterpreterWizardState() {
  /**
   * The error text is shown as given, after the user, host and port.
   */
  private val form = JLabel("Cannot connect to $username@$host:$port: $errorMessage")
  override fun getForm() = form
}
