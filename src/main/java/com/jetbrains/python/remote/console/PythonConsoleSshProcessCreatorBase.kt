/*
 * Starts a Python console on a remote SSH host and links it to the IDE through SSH port
 * forwarding. createRemoteConsoleProcess runs the console script in server mode and reads back
 * from the remote process the port the script listens on. It then tunnels a free local port to
 * that remote port and connects a communication client through the tunnel. createRemoteTunnel
 * works in the other direction, exposing a local port on the remote host, and keeps at most one
 * forwarding per SSH session.
 */
package com.jetbrains.python.remote.console

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.ssh.SshException
import com.intellij.ssh.SshSession
import com.intellij.ssh.connectionBuilder
import com.intellij.util.net.NetUtils
import com.jetbrains.python.console.PydevConsoleCli
import com.jetbrains.python.console.PydevConsoleCommunicationClient
import com.jetbrains.python.console.PydevConsoleRunnerImpl
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.console.RemoteConsoleProcessData
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteProcessHandlerUtil
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import java.io.IOException
import java.util.Collections
import java.util.WeakHashMap

abstract class PythonConsoleSshProcessCreatorBase<T> : PythonConsoleRemoteProcessCreator<T> {
  private val LOG = Logger.getInstance(javaClass)

  /**
   * Remote port already forwarded for each session. Weak keys let a session that is no longer
   * referenced drop out, and the synchronized wrapper serializes single calls from several
   * threads.
   */
  private val remotePortForwardings: MutableMap<SshSession, Int> = Collections.synchronizedMap(WeakHashMap())

  override fun createRemoteConsoleProcess(commandLine: GeneralCommandLine,
                                          pathMapper: PyRemotePathMapper,
                                          project: Project,
                                          data: PyRemoteSdkAdditionalDataBase,
                                          runnerFileFromHelpers: String,
                                          credentials: T): RemoteConsoleProcessData {
    // Local port that gets tunneled to the console script port on the remote host
    val scriptPort = NetUtils.findAvailableSocketPort()

    // Has to run before the process starts, so the remote script listens as a server; its port is
    // then read back from the process below.
    PydevConsoleCli.setupPythonConsoleScriptInServerMode(commandLine, data)
    try {
      val result = PyRemoteProcessHandlerUtil.startRemoteProcess(project, commandLine, data, pathMapper)
      val processHandler = result.handler
      val remoteProcess = result.process

      // The remote script picks its own port, so it is read from the running process; the local
      // tunnel can only be opened once this is known.
      val remoteScriptPort = PydevConsoleRunnerImpl.getRemotePortFromProcess(remoteProcess)
      remoteProcess.addLocalTunnel(scriptPort, "localhost", remoteScriptPort)
      if (LOG.isDebugEnabled) {
        LOG.debug("Using tunneled communication for Python console: port " + scriptPort + " (=> " + remoteScriptPort + ") on pydevconsole.py side")
      }
      // The client connects to the local end of the tunnel, so traffic to localhost:scriptPort
      // reaches remoteScriptPort on the remote host.
      val remoteConsoleCommunication = PydevConsoleCommunicationClient(project, "localhost", scriptPort, remoteProcess)
      remoteConsoleCommunication.connect()

      return RemoteConsoleProcessData(processHandler, remoteConsoleCommunication, processHandler.commandLine, processHandler.process, processHandler.remoteSocketToLocalHostProvider)
    }
    catch (e: Exception) {
      // Any failure, including SSH and socket errors, reaches the caller as an ExecutionException
      // with the original kept as its cause.
      throw ExecutionException(e.message, e)
    }
  }

  @Throws(IOException::class)
  override fun createRemoteTunnel(project: Project, data: PyRemoteSdkAdditionalDataBase, localPort: Int): Int {
    try {
      // Forget forwardings of sessions that are no longer connected
      remotePortForwardings.keys.removeIf { !it.isConnected }
      val credentials = data.getRemoteSdkCredentials(project, false)
      // The map below is keyed on this session object, so when the same session comes back its
      // stored forwarding is reused instead of opening another.
      val session = credentials.connectionBuilder(project).connect()
      // Remote port 0 lets the SSH server choose a free port, and the port it picked is what gets
      // stored and returned. For example, localPort 5005 might come back as remote port 41234.
      // Only the first call for a given session creates a tunnel.
      return remotePortForwardings.computeIfAbsent(session) { session.addRemoteTunnel(0, "localhost", localPort) }
    }
    catch (e: SshException) {
      // SSH failures are rethrown as IOException, the only checked exception this method declares.
      throw IOException(e.message, e)
    }
  }
}
