/*
 * Example host commands for run targets: converts typed credentials through every registered
 * credentials converter.
 */
package com.intellij.host

import com.intellij.remote.RemoteConnectionCredentialsWrapper
import com.intellij.remote.RemoteCredentialsHolder
import com.intellij.remote.WebDeploymentCredentialsHolder
import com.jetbrains.python.run.target.ConnectionCredentialsToTargetConfigurationConverter

fun registerTargetCommands() {
  ExampleHost.command("convert", "convert web SERVER_ID | convert ssh | convert other: converts credentials to a run target") { args ->
    val credentials = when (args.firstOrNull()) {
      "web" -> WebDeploymentCredentialsHolder(args.getOrNull(1))
      "ssh" -> RemoteCredentialsHolder()
      else -> Any()
    }
    for (converter in ConnectionCredentialsToTargetConfigurationConverter.EP_NAME.extensionList) {
      println("${converter.javaClass.simpleName}: ${converter.tryConvert(RemoteConnectionCredentialsWrapper(credentials)) ?: "no target configuration"}")
    }
  }
}
