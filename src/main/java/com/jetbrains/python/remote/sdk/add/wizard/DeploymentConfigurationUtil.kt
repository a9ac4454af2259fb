/*
 * Posts deployment and SSH notifications and opens the matching settings pages on request.
 * handleSshSdkSwitch picks a notification from the server id, and the notifyLater functions queue
 * a balloon whose one action opens settings. Showing notifications and dialogs is always deferred
 * through invokeLaterNonModal, and every notification here uses the shared notificationGroup.
 */
@file:JvmName("DeploymentConfigurationUtil")

package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.ui.unified.SshConfigConfigurable
import com.jetbrains.plugins.webDeployment.WDBundle
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurable
import com.jetbrains.python.remote.PySshInterpreterBundle

/**
 * Looked up once, when the file's facade class initializes, and shared with
 * HandleSshSdkDisabledNotification.
 */
internal val notificationGroup: NotificationGroup =
  NotificationGroupManager.getInstance().getNotificationGroup("Deployment")

/**
 * A non-null id that matches no flattened server ends silently; only a null id yields the disabled
 * notification. For example, id "a" with servers "b" and "c" shows nothing.
 */
fun handleSshSdkSwitch(project: Project, webServerConfigId: String?) =
  with(webServerConfigId) {
    if (this != null) {
      // Nothing to report when the referenced server configuration no longer exists
      val config = GroupedServersConfigManager.getInstance(project).getFlattenedServers()
        .firstOrNull { it.id == webServerConfigId } ?: return

      HandleSshSdkSwitchNotification(project, config).notify(project)
    }
    else {
      HandleSshSdkDisabledNotification(project).notify(project)
    }
  }

/**
 * The host and message are computed at once on the calling thread; only creating and showing the
 * notification is deferred. The action defers again, so the dialog opens on a later event-queue
 * pass.
 */
fun notifyLaterThatDeploymentConfigurationCreated(project: Project?, webServerConfig: WebServerConfig) {
  val host = webServerConfig.getFileTransferConfig().getHost()
  val message = WDBundle.message("deployment.configuration.message", host)

  invokeLaterNonModal {
    notificationGroup.createNotification(message, NotificationType.INFORMATION)
      .addAction(object : NotificationAction(PySshInterpreterBundle.message("deployment.configuration.action")) {
        override fun actionPerformed(e: AnActionEvent, notification: Notification) {
          showDeploymentOptions(project)
        }
      })
      .notify(project)
  }
}

/**
 * Follows the same steps as the deployment notification, using the SSH config host and opening the
 * SSH settings page.
 */
fun notifyLaterThatSshConfigurationCreated(project: Project?, sshConfig: SshConfig) {
  val host = sshConfig.host
  val message = WDBundle.message("ssh.configuration.message", host)

  invokeLaterNonModal {
    notificationGroup.createNotification(message, NotificationType.INFORMATION)
      .addAction(object : NotificationAction(WDBundle.message("ssh.configuration.action.text")) {
        override fun actionPerformed(e: AnActionEvent, notification: Notification) {
          showSshOptions(project)
        }
      })
      .notify(project)
  }
}

private fun invokeLaterNonModal(runnable: () -> Unit) {
  // NON_MODAL holds the runnable until no modal dialog is showing, so a notification raised inside
  // a wizard appears after it closes.
  ApplicationManager.getApplication().invokeLater({ runnable() }, ModalityState.NON_MODAL)
}

internal fun showDeploymentOptions(project: Project?) {
  invokeLaterNonModal { ShowSettingsUtil.getInstance().showSettingsDialog(project, DeploymentConfigurable::class.java) }
}

internal fun showSshOptions(project: Project?) {
  invokeLaterNonModal { ShowSettingsUtil.getInstance().showSettingsDialog(project, SshConfigConfigurable.Main::class.java) }
}
