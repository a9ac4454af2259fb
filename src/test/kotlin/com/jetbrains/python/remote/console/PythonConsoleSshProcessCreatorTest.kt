/*
 * Tests the single registered PythonConsoleRemoteProcessCreator against TestSshServer. The tests
 * start pydevconsole.py over SSH and evaluate through it, open a remote tunnel to a local listener
 * and reuse it, and check that login failures keep their SSH cause. The server lives in the
 * companion, so every test shares it and it is closed once after all of them.
 */
package com.jetbrains.python.remote.console

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.intellij.ssh.SshException
import com.intellij.ssh.TestSshServer
import com.jetbrains.python.PythonHelpersLocator
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class PythonConsoleSshProcessCreatorTest {
  companion object {
    private val server = TestSshServer()
    @JvmStatic @AfterAll fun stop() = server.close()
  }

  /**
   * single() fails unless exactly one creator is registered.
   */
  private val creator = PythonConsoleRemoteProcessCreator.EP_NAME.extensionList.single()
  private val project = Project(null)

  /**
   * Uses interpreter python3 on the server. A password other than the default makes login fail.
   */
  private fun data(password: String = TestSshServer.PASSWORD) = PyRemoteSdkAdditionalData("python3", server.credentials(password))

  /**
   * The command runs the interpreter on pydevconsole.py from the local helpers root.
   */
  private fun startConsole(data: PyRemoteSdkAdditionalData) = creator.createRemoteConsoleProcess(
    GeneralCommandLine(data.interpreterPath, File(PythonHelpersLocator.getHelpersRoot(), "pydevconsole.py").path),
    PyRemotePathMapper(), project, data, "pydevconsole.py", data.credentials)

  @Test
  fun `console script answers through the tunnel`() {
    val console = startConsole(data())
    // Evaluating 1+1 in the remote console returns the text 2, which shows the round trip works.
    assertEquals("2", console.communication.execute("1+1"))
    console.process.destroy()
  }

  @Test
  fun `remote tunnel reaches the local port and is opened once per session`() {
    // Port 0 lets the OS choose a free local port to receive the tunnel's traffic.
    ServerSocket(0).use { listener ->
      val remotePort = creator.createRemoteTunnel(project, data(), listener.localPort)
      // accept waits at most 10 seconds, so a tunnel that forwards nothing fails the test instead
      // of hanging.
      listener.soTimeout = 10000
      Socket("localhost", remotePort).use { listener.accept().close() }
      // A second call with the same project and data returns the same remote port.
      assertEquals(remotePort, creator.createRemoteTunnel(project, data(), listener.localPort))
    }
  }

  @Test
  fun `wrong password fails with its cause kept`() {
    // Starting the console wraps the SSH failure in ExecutionException, and the tunnel wraps it in
    // IOException. Both keep SshException as the cause.
    val console = assertThrows<ExecutionException> { startConsole(data("wrong")) }
    assertInstanceOf(SshException::class.java, console.cause)
    val tunnel = assertThrows<IOException> { creator.createRemoteTunnel(project, data("wrong"), 1) }
    assertInstanceOf(SshException::class.java, tunnel.cause)
  }
}
