/*
 * Tests the deployment helpers that post notifications: handleSshSdkSwitch, and the notify-later
 * functions for created deployment and SSH configurations. Each test reads the project's
 * notifications and runs a notification's single action with the notification in the data context.
 * It then checks which settings pages were opened. These are recorded in ShowSettingsUtil's
 * openedPages, which is cleared each time a test instance is made.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.SwingUtilities

class DeploymentConfigurationUtilTest {
  private val project = Project(null)
  private val server = WebServerConfig("id1", "web1", "example.org")
  private val pages = ShowSettingsUtil.getInstance().openedPages.apply { clear() }

  /**
   * Three empty round trips through the event queue, so work that queues further work also
   * finishes before assertions.
   */
  private fun flush() = repeat(3) { SwingUtilities.invokeAndWait {} }

  private fun runAction(n: Notification) {
    // The event's data context answers only Notification.KEY, with n. Every other key gives null.
    n.actions.single().actionPerformed(AnActionEvent(project) { if (it == Notification.KEY) n else null })
    flush()
  }

  @Test
  fun `sdk switch shows the server's notification, nothing for an unknown id, the disabled one for none`() {
    GroupedServersConfigManager.getInstance(project).servers.add(server)
    // An id matching no registered server posts nothing.
    handleSshSdkSwitch(project, "other")
    assertEquals(0, project.notifications.size)
    handleSshSdkSwitch(project, "id1")
    // A null id posts the disabled notification, which comes second, after the one for id1.
    handleSshSdkSwitch(project, null)
    val (switched, disabled) = project.notifications
    // The switch notification names the server in quotes.
    assertTrue(switched.content.contains("'web1'"))
    runAction(switched)
    assertEquals(listOf("DeploymentConfigurable"), pages)
    assertTrue(disabled is HandleSshSdkDisabledNotification)
  }

  @Test
  fun `disabled notification turns off automatic upload once`() {
    // Starts with auto upload on so the action's change to false can be seen.
    PublishConfig.getInstance(project).isAutoUpload = true
    handleSshSdkSwitch(project, null)
    val n = project.notifications.single()
    runAction(n)
    assertEquals(false, PublishConfig.getInstance(project).isAutoUpload)
    // The notification expires after its action runs, so the action works only once.
    assertTrue(n.isExpired)
  }

  private fun assertCreated(host: String, page: String) {
    flush()
    val n = project.notifications.single()
    // Both created notifications belong to the Deployment group and have type INFORMATION.
    assertEquals("Deployment" to NotificationType.INFORMATION, n.groupId to n.type)
    assertTrue(n.content.contains(host))
    runAction(n)
    assertEquals(listOf(page), pages)
  }

  @Test
  fun `created deployment configuration notifies and opens Deployment settings`() {
    notifyLaterThatDeploymentConfigurationCreated(project, server)
    assertCreated("example.org", "DeploymentConfigurable")
  }

  @Test
  fun `created SSH configuration notifies and opens SSH settings`() {
    notifyLaterThatSshConfigurationCreated(project, SshConfig("ssh.example.org"))
    // An SSH configuration opens the Main page instead of the Deployment page.
    assertCreated("ssh.example.org", "Main")
  }
}
