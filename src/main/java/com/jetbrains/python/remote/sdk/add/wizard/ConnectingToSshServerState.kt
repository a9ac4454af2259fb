/*
 * Wizard step shown while the IDE checks that it can log in to the SSH server the user entered.
 * Building the state starts a background thread that runs the authentication check. The thread
 * never touches the UI directly; it posts every outcome through invokeLater with the wizard's
 * modality state. Success moves on to finishing the server setup. A rejected login leads to the
 * authentication setup step, and an exception leads to a failure step that shows its message.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.remote.PySshInterpreterBundle
import com.jetbrains.python.remote.sdk.add.wizard.ui.ConnectingToSshServerForm

private val LOG = Logger.getInstance(ConnectingToSshServerState::class.java)

class ConnectingToSshServerState(listener: InternalStateListener,
                                 private val project: Project?,
                                 private val module: Module?,
                                 modalityState: ModalityState,
                                 previousState: CreateSshInterpreterWizardState,
                                 private val newDeploymentServerData: NewDeploymentServerData,
                                 private val existingSdks: List<Sdk>,
                                 private val isInitialConnectionAttempt: Boolean,
                                 private val allowDialogs: Boolean) : AbstractConnectingState(listener, previousState) {
  // Copied from the SSH UI data once, at construction, for the form and for whichever state
  // follows.
  private val username: String
  private val host: String
  private val port: Int

  private val form: ConnectingToSshServerForm
  private val connectionThread: Thread

  override fun getForm() = form

  init {
    // A missing user name becomes an empty string, so the form and later states always get a
    // non-null value.
    username = newDeploymentServerData.newSshUiData.userName ?: ""
    host = newDeploymentServerData.newSshUiData.host
    port = newDeploymentServerData.newSshUiData.port
    form = ConnectingToSshServerForm(username, host, port)
    // The authentication check may block on the network, so it runs on its own thread rather than
    // on the UI thread.
    connectionThread = Thread({
      try {
        val success = newDeploymentServerData.checkCanAuthenticate(project, allowDialogs)
        if (success) {
          ApplicationManager.getApplication().invokeLater({
                                                            // previousHit is read on the UI thread right before
                                                            // switching, so a result that arrives after it has
                                                            // been set does not replace the current state.
                                                            if (!previousHit) {
                                                              val nextState = FinishNewServerConfigurationState(listener, project, module,
                                                                                                                existingSdks, newDeploymentServerData, previousState)
                                                              listener.onStateChanged(nextState)
                                                            }
                                                          }, modalityState)
        }
        else {
          ApplicationManager.getApplication().invokeLater(
            Runnable {
              // The failure message is passed only on retries; on the first attempt a rejected
              // login leads to the setup step with a null message.
              if (!previousHit) listener.onStateChanged(
                SshAuthenticationSetupState(listener, username, host, port, previousState, project, module, existingSdks,
                                            if (!isInitialConnectionAttempt) PySshInterpreterBundle.message(
                                              "ssh.connection.wizard.authentication.failure") else null))
            }, modalityState)
        }
      }
      catch (e: Exception) {
        LOG.info("Got error in " + ConnectingToSshServerState::class.java.simpleName, e)
        ApplicationManager.getApplication().invokeLater({
                                                          if (!previousHit) {
                                                            // Uses the wrapped cause when there is one. If its
                                                            // localized message is null, the cause's class name
                                                            // is shown instead, so errorMessage is never null.
                                                            val cause = e.cause ?: e
                                                            val errorMessage = cause.localizedMessage ?: cause.javaClass.name
                                                            val failureState = SshConnectionFailureState(username, host, port, listener,
                                                                                                         previousState, errorMessage)
                                                            listener.onStateChanged(failureState)
                                                          }
                                                        }, modalityState)
      }
    }, ConnectingToSshServerState::class.java.simpleName + " connection thread")
    // Started at the end of init, after the form and every field the thread reads have been
    // assigned.
    connectionThread.start()
  }

  // Overrides the base class accessor, handing out the thread started in init.
  override fun getConnectionThread() = connectionThread
}
