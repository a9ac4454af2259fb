/*
 * Starts a remote interpreter's command line over SSH on the host the SDK data's credentials
 * name, with local paths mapped to the remote ones, and gives the process's handler.
 */
package com.jetbrains.python.remote

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.intellij.ssh.SshProcess
import com.intellij.ssh.connectionBuilder

class PyRemoteProcessHandler(val process: SshProcess, val commandLine: String, val remoteSocketToLocalHostProvider: (Int) -> Int)

object PyRemoteProcessHandlerUtil {
  class Result(val handler: PyRemoteProcessHandler, val process: SshProcess)

  fun startRemoteProcess(project: Project, commandLine: GeneralCommandLine, data: PyRemoteSdkAdditionalDataBase, pathMapper: PyRemotePathMapper): Result {
    val session = data.getRemoteSdkCredentials(project, true).connectionBuilder(project).connect()
    val command = (listOf(commandLine.exePath) + commandLine.parameters)
      .joinToString(" ") { "'" + pathMapper.convertToRemote(it).replace("'", "'\\''") + "'" }
    val process = session.execute(command)
    return Result(PyRemoteProcessHandler(process, command) { session.addRemoteTunnel(0, "localhost", it) }, process)
  }
}
