/*
 * Tells the user that deployment now uses the server of the SSH interpreter switched to, and
 * offers one action that opens the deployment options.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.notification.impl.NotificationFullContent
import com.intellij.openapi.project.Project
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.PySshInterpreterBundle

internal class HandleSshSdkSwitchNotification(project: Project, config: WebServerConfig) :
  Notification(
    notificationGroup.displayId,
    PySshInterpreterBundle.message("notification.title.deployment.server.switched"),
    PySshInterpreterBundle.message("notification.content.deployment.server.switched", config.name),
    NotificationType.INFORMATION,
  ),
  NotificationFullContent {
  init {
    setCollapseDirection(CollapseActionsDirection.KEEP_LEFTMOST)
    addAction(
      NotificationAction.createSimpleExpiring(PySshInterpreterBundle.message("deployment.configuration.action")) {
        showDeploymentOptions(project)
      }
    )
  }
}
