/*
 * Example host commands for SSH interpreters: starts a Python console on an SSH host and sends it
 * a line, and exposes a local port on an SSH host through a reverse tunnel.
 */
package com.intellij.host

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.remote.RemoteCredentialsHolder
import com.jetbrains.python.PythonHelpersLocator
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import java.io.File

/** The login typed as USER@HOST:PORT and a password */
fun sshCredentials(address: String, password: String): RemoteCredentialsHolder {
  val (user, host, port) = Regex("(.+)@(.+):(\\d+)").matchEntire(address)!!.destructured
  return RemoteCredentialsHolder(host, port.toInt(), user, password)
}

private fun sdkData(args: List<String>) = PyRemoteSdkAdditionalData("python3", sshCredentials(args[0], args[1]))

fun registerSshCommands() {
  val creator = PythonConsoleRemoteProcessCreator.EP_NAME.extensionList.single()
  ExampleHost.command("console", "console USER@HOST:PORT PASSWORD LINE...: starts a Python console on the SSH host and prints its answer to the line") { args ->
    val data = sdkData(args)
    val script = File(PythonHelpersLocator.getHelpersRoot(), "pydevconsole.py").path
    val console = creator.createRemoteConsoleProcess(GeneralCommandLine(data.interpreterPath, script), PyRemotePathMapper(), ExampleHost.project, data, "pydevconsole.py", data.credentials)
    println(console.communication.execute(args.drop(2).joinToString(" ")))
    console.process.destroy()
  }
  ExampleHost.command("tunnel", "tunnel USER@HOST:PORT PASSWORD LOCALPORT: exposes a local port on the SSH host and prints the remote port") { args ->
    println("Remote port: " + creator.createRemoteTunnel(ExampleHost.project, sdkData(args), args[2].toInt()))
  }
}
