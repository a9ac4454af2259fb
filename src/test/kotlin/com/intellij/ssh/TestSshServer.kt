/*
 * Starts an embedded Apache SSHD server as soon as the object is built. Tests share one instance,
 * log in with credentials() for its bound host and port, and close it after use.
 */
package com.intellij.ssh

import com.intellij.remote.RemoteCredentialsHolder
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.forward.AcceptAllForwardingFilter
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.server.shell.ProcessShellFactory

/** SSH server for tests on 127.0.0.1, free port: password login for USER, commands run here through sh, forwarding allowed. */
class TestSshServer : AutoCloseable {
  private val server = SshServer.setUpDefaultServer().apply {
    host = "127.0.0.1"
    keyPairProvider = SimpleGeneratorHostKeyProvider()
    // Any other user or password is rejected, which is how tests cause authentication failures.
    passwordAuthenticator = PasswordAuthenticator { user, password, _ -> user == USER && password == PASSWORD }
    setCommandFactory { channel, command -> ProcessShellFactory(command, "sh", "-c", command).createShell(channel) }
    forwardingFilter = AcceptAllForwardingFilter.INSTANCE
    start()
  }

  /**
   * The default password logs in. Any other gives credentials the server rejects.
   */
  fun credentials(password: String = PASSWORD) = RemoteCredentialsHolder(server.host, server.port, USER, password)

  override fun close() = server.stop(true)

  companion object {
    const val USER = "user"
    const val PASSWORD = "secret"
  }
}
