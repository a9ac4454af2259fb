/*
 * Stand-in for the host IDE platform's notifications: notify records the notification in the
 * project and prints it; its actions can be run until it expires.
 */
package com.intellij.notification

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION, WARNING, ERROR }

open class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  enum class CollapseActionsDirection { KEEP_LEFTMOST }

  val actions = mutableListOf<AnAction>()
  var isExpired = false
    private set

  fun addAction(action: AnAction): Notification = apply { actions.add(action) }
  /**
   * Ignores the direction, unlike the platform, which keeps it for laying out collapsed actions.
   */
  fun setCollapseDirection(direction: CollapseActionsDirection): Notification = this
  fun expire() { isExpired = true }

  fun notify(project: Project?) {
    project?.notifications?.add(this)
    println("Notification [$groupId] $type: ${title.ifEmpty { "-" }}: $content; actions: ${actions.map { it.text }}")
  }

  companion object {
    const val KEY = "notification"
  }
}

abstract class NotificationAction(text: String?) : AnAction(text) {
  abstract fun actionPerformed(e: AnActionEvent, notification: Notification)

  override fun actionPerformed(e: AnActionEvent) = actionPerformed(e, e.dataContext.getData(Notification.KEY) as Notification)

  companion object {
    fun createSimpleExpiring(text: String, action: Runnable): NotificationAction = object : NotificationAction(text) {
      override fun actionPerformed(e: AnActionEvent, notification: Notification) {
        notification.expire()
        action.run()
      }
    }
  }
}

class NotificationGroup(val displayId: String) {
  fun createNotification(content: String, type: NotificationType) = Notification(displayId, "", content, type)
}

object NotificationGroupManager {
  /**
   * Makes a group for any id, while the platform only finds groups registered in plugin.xml.
   */
  fun getNotificationGroup(groupId: String) = NotificationGroup(groupId)

  fun getInstance() = this
}
