/*
 * Stand-in for the host IDE platform's SSH API, handed on to Apache MINA SSHD's client: a session
 * to the host that credentials name (kept while it stays connected), its tunnels and the commands
 * it runs.
 */
package com.intellij.ssh

import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentialsHolder
import java.io.IOException
import java.util.EnumSet
import org.apache.sshd.client.SshClient
import org.apache.sshd.client.channel.ChannelExec
import org.apache.sshd.client.channel.ClientChannelEvent
import org.apache.sshd.client.session.ClientSession
import org.apache.sshd.common.SshConstants
import org.apache.sshd.common.util.net.SshdSocketAddress
import org.apache.sshd.server.forward.AcceptAllForwardingFilter

class SshException(message: String?, cause: Throwable? = null, val authFailed: Boolean = false) : Exception(message, cause)

private inline fun <T> ssh(block: () -> T): T =
  try { block() } catch (e: IOException) { throw SshException(e.message, e) }

private val client by lazy { SshClient.setUpDefaultClient().apply { forwardingFilter = AcceptAllForwardingFilter.INSTANCE; start() } }
private val sessions = HashMap<List<Any?>, SshSession>()

fun RemoteCredentialsHolder.connectionBuilder(project: Project?) = ConnectionBuilder(this)

class ConnectionBuilder(private val credentials: RemoteCredentialsHolder) {
  fun connect(): SshSession = with(credentials) {
    val key = listOf(host, port, userName, password)
    synchronized(sessions) {
      sessions[key]?.takeIf { it.isConnected } ?: ssh {
        val session = client.connect(userName, host, port).verify().session
        session.addPasswordIdentity(password)
        val auth = session.auth().apply { await() }
        if (!auth.isSuccess) {
          session.close(true)
          val code = (auth.exception as? org.apache.sshd.common.SshException)?.disconnectCode
          throw SshException("Login to $host failed: ${auth.exception?.message}", auth.exception, code == SshConstants.SSH2_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE)
        }
        SshSession(session).also { sessions[key] = it }
      }
    }
  }
}

class SshSession(private val session: ClientSession) {
  val isConnected: Boolean get() = session.isOpen

  fun addLocalTunnel(localPort: Int, host: String, remotePort: Int) {
    ssh { session.startLocalPortForwarding(SshdSocketAddress("localhost", localPort), SshdSocketAddress(host, remotePort)) }
  }

  fun addRemoteTunnel(remotePort: Int, host: String, localPort: Int): Int =
    ssh { session.startRemotePortForwarding(SshdSocketAddress("localhost", remotePort), SshdSocketAddress(host, localPort)).port }

  fun execute(command: String) = SshProcess(this, ssh { session.createExecChannel(command).apply { open().verify() } })
}

class SshProcess(private val session: SshSession, private val channel: ChannelExec) : Process() {
  fun addLocalTunnel(localPort: Int, host: String, remotePort: Int) = session.addLocalTunnel(localPort, host, remotePort)
  override fun getOutputStream() = channel.invertedIn
  override fun getInputStream() = channel.invertedOut
  override fun getErrorStream() = channel.invertedErr
  override fun waitFor(): Int {
    channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 0)
    return exitValue()
  }
  override fun exitValue() = channel.exitStatus ?: throw IllegalThreadStateException()
  override fun destroy() {
    channel.close(true)
  }
}
