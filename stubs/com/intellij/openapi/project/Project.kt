/*
 * Stand-in for the host IDE platform's project: a folder, its services (created on first use) and
 * the notifications shown in it.
 */
package com.intellij.openapi.project

import com.intellij.notification.Notification
import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.CopyOnWriteArrayList

class Project(val basePath: String?) : UserDataHolderBase(), Disposable {
  private val services = LinkedHashMap<Class<*>, Any>()
  val notifications: MutableList<Notification> = CopyOnWriteArrayList()

  fun <T : Any> getService(cls: Class<T>): T = synchronized(services) {
    cls.cast(services[cls] ?: PluginXml.create(cls, this).also { services[cls] = it })
  }

  override fun dispose() {
    synchronized(services) { services.values.toList() }.filterIsInstance<Disposable>().forEach(Disposer::dispose)
  }
}

interface DumbAware
