/*
 * Example host commands for deployment: adds servers, switches the project's SDK, reports created
 * deployment and SSH configurations, and lists and runs the notifications shown.
 */
package com.intellij.host

import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.sdk.add.wizard.handleSshSdkSwitch
import com.jetbrains.python.remote.sdk.add.wizard.notifyLaterThatDeploymentConfigurationCreated
import com.jetbrains.python.remote.sdk.add.wizard.notifyLaterThatSshConfigurationCreated

fun registerDeploymentCommands() {
  val project = ExampleHost.project
  val servers = GroupedServersConfigManager.getInstance(project).servers
  ExampleHost.command("server", "server ID HOST: adds a deployment server to the project") { args ->
    servers.add(WebServerConfig(args[0], args[0], args[1]))
  }
  ExampleHost.command("autoupload", "autoupload [on|off]: sets and shows automatic upload") { args ->
    val config = PublishConfig.getInstance(project)
    if (args.isNotEmpty()) config.isAutoUpload = args[0] == "on"
    println("Automatic upload: ${if (config.isAutoUpload) "on" else "off"}")
  }
  ExampleHost.command("sdkswitch", "sdkswitch [SERVER_ID]: switches the SDK to an SSH one on that server, or to none") { args ->
    handleSshSdkSwitch(project, args.firstOrNull())
  }
  ExampleHost.command("created", "created deployment SERVER_ID | created ssh HOST: reports a created configuration") { args ->
    if (args[0] == "ssh") notifyLaterThatSshConfigurationCreated(project, SshConfig(args[1]))
    else notifyLaterThatDeploymentConfigurationCreated(project, servers.first { it.id == args[1] })
  }
  ExampleHost.command("notifications", "notifications: lists the notifications shown") {
    project.notifications.forEachIndexed { i, n ->
      println("$i: ${n.title.ifEmpty { "-" }}: ${n.content}; actions: ${n.actions.map { it.text }}${if (n.isExpired) " (expired)" else ""}")
    }
  }
  ExampleHost.command("notification", "notification N [M]: runs action M (0 first) of notification N") { args ->
    val notification = project.notifications[args[0].toInt()]
    if (notification.isExpired) return@command println("Notification ${args[0]} has expired")
    // The event is built from the project and a lookup that answers only Notification.KEY, giving
    // null for every other data id, whereas the platform's AnActionEvent carries a full
    // DataContext, place and presentation.
    notification.actions[args.getOrElse(1) { "0" }.toInt()]
      .actionPerformed(AnActionEvent(project) { id -> if (id == Notification.KEY) notification else null })
  }
}
