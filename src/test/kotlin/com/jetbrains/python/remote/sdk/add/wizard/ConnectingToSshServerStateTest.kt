/*
 * Tests ConnectingToSshServerState of the SSH interpreter wizard against TestSshServer by checking
 * which state the wizard shows once a connection attempt ends. connect builds and shows the state
 * on the event thread, then waits for its connection thread. It then drains the event queue so
 * state changes posted from that thread have run before the wizard is read.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.application.ModalityState
import com.intellij.remote.RemoteCredentialsHolder
import com.intellij.ssh.TestSshServer
import com.jetbrains.python.remote.PySshInterpreterBundle
import java.net.ServerSocket
import javax.swing.JLabel
import javax.swing.SwingUtilities
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class ConnectingToSshServerStateTest {
  companion object {
    private val server = TestSshServer()
    @JvmStatic @AfterAll fun stop() = server.close()
  }

  private val wizard = CreateSshInterpreterWizard()
  /**
   * Previous state handed to every connecting state. Its form is a plain label.
   */
  private val previous = object : CreateSshInterpreterWizardState() { override fun getForm() = JLabel() }

  /** Connects as the wizard does and returns the state it shows then, with its form's text. */
  private fun connect(credentials: RemoteCredentialsHolder = server.credentials(), initial: Boolean = true, goBack: Boolean = false): Pair<Any, String> {
    lateinit var connecting: ConnectingToSshServerState
    SwingUtilities.invokeAndWait {
      connecting = ConnectingToSshServerState(wizard, null, null, ModalityState.NON_MODAL, previous, NewDeploymentServerData(credentials), emptyList(), initial, false)
      wizard.onStateChanged(connecting)
      // Set after the state is shown and before the attempt ends, as if the user pressed back
      // during it.
      connecting.previousHit = goBack
    }
    // The join gives up after 20 seconds even if the thread is still running.
    connecting.getConnectionThread().join(20000)
    // An empty invokeAndWait returns only after every event queued before it has run.
    SwingUtilities.invokeAndWait {}
    // Each checked state's form is cast to JLabel, so any other form type throws.
    return wizard.state to (wizard.state.getForm() as JLabel).text
  }

  @Test
  fun `accepted login finishes the server setup`() {
    assertInstanceOf(FinishNewServerConfigurationState::class.java, connect().first)
  }

  @Test
  fun `rejected login asks for authentication, with the failure text on a retry`() {
    val failure = PySshInterpreterBundle.message("ssh.connection.wizard.authentication.failure")
    // The first failed login shows no failure text. Repeating it with initial=false does.
    val (first, text) = connect(server.credentials("wrong"))
    assertInstanceOf(SshAuthenticationSetupState::class.java, first)
    assertFalse(failure in text)
    assertTrue(failure in connect(server.credentials("wrong"), initial = false).second)
  }

  @Test
  fun `refused connection shows the cause`() {
    // Binding and then closing a socket gives a port that nothing listens on, so the connection is
    // refused.
    val port = ServerSocket(0).use { it.localPort }
    val (state, text) = connect(RemoteCredentialsHolder("127.0.0.1", port, "user", "p"))
    assertInstanceOf(SshConnectionFailureState::class.java, state)
    assertTrue("Connection refused" in text, text)
  }

  @Test
  fun `late outcome after going back keeps the state`() {
    // For both accepted and rejected logins, going back during the attempt leaves the wizard on
    // the connecting state.
    for (credentials in listOf(server.credentials(), server.credentials("wrong")))
      assertInstanceOf(ConnectingToSshServerState::class.java, connect(credentials, goBack = true).first)
  }
}
