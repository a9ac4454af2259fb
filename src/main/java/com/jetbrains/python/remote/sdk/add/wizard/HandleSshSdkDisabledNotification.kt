/*
 * Informs the user that the SSH interpreter was disabled while deployment sync stays on, and
 * offers one action that turns off automatic upload for the project.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.notification.impl.NotificationFullContent
import com.intellij.openapi.project.Project
import com.jetbrains.plugins.remotesdk.disableAutoUploadChanges
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.python.remote.PySshInterpreterBundle

internal class HandleSshSdkDisabledNotification(project: Project) :
  Notification(
    notificationGroup.displayId,
    PySshInterpreterBundle.message("notification.title.ssh.interpreter.has.been.disabled"),
    PySshInterpreterBundle.message("notification.content.sync.still.enabled"),
    NotificationType.INFORMATION,
  ),
  NotificationFullContent {
  init {
    setCollapseDirection(CollapseActionsDirection.KEEP_LEFTMOST)
    // createSimpleExpiring expires the notification when the action runs, so the upload setting is
    // changed at most once per notification.
    addAction(
      NotificationAction.createSimpleExpiring(PySshInterpreterBundle.message("notification.ssh.disable.auto.upload")) {
        disableAutoUploadChanges(project, PublishConfig.getInstance(project))
      }
    )
  }
}
