/*
 * Stand-in for the host IDE's Python console: the extension that starts a console on a remote
 * host, the console script's server mode (stubs/helpers/pydevconsole.py) and the client that
 * sends the script a line and reads back its answer.
 */
package com.jetbrains.python.console

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteProcessHandler
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import java.net.Socket

interface PythonConsoleRemoteProcessCreator<T> {
  fun createRemoteConsoleProcess(commandLine: GeneralCommandLine, pathMapper: PyRemotePathMapper, project: Project,
                                 data: PyRemoteSdkAdditionalDataBase, runnerFileFromHelpers: String, credentials: T): RemoteConsoleProcessData

  fun createRemoteTunnel(project: Project, data: PyRemoteSdkAdditionalDataBase, localPort: Int): Int

  companion object {
    val EP_NAME = ExtensionPointName.create<PythonConsoleRemoteProcessCreator<Any?>>("Pythonid.remoteConsoleProcessCreator")
  }
}

class RemoteConsoleProcessData(val processHandler: PyRemoteProcessHandler, val communication: PydevConsoleCommunicationClient,
                               val commandLine: String, val process: Process, val socketProvider: (Int) -> Int)

object PydevConsoleCli {
  fun setupPythonConsoleScriptInServerMode(commandLine: GeneralCommandLine, data: Any?) {
    commandLine.addParameter("--mode=server")
  }
}

object PydevConsoleRunnerImpl {
  fun getRemotePortFromProcess(process: Process): Int =
    process.inputStream.bufferedReader().readLine()?.trim()?.toIntOrNull() ?: throw ExecutionException("The console script gave no port")
}

class PydevConsoleCommunicationClient(project: Project, private val host: String, private val port: Int, process: Process) {
  private lateinit var socket: Socket
  private val reader by lazy { socket.getInputStream().bufferedReader() }

  fun connect() {
    socket = Socket(host, port)
  }

  /**
   * Writes the line and reads back one reply line over a plain socket, whereas the platform's
   * console client talks to the console script through Thrift.
   */
  fun execute(line: String): String? {
    socket.getOutputStream().write("$line\n".toByteArray())
    return reader.readLine()
  }
}
