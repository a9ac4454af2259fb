/*
 * Stand-in for the host IDE platform's service lookup: application services are made once,
 * project services through the project.
 */
package com.intellij.openapi.components

import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.project.Project

object ApplicationServices {
  private val services = LinkedHashMap<Class<*>, Any>()

  fun <T : Any> get(cls: Class<T>): T = synchronized(services) {
    cls.cast(services[cls] ?: PluginXml.create(cls, null).also { services[cls] = it })
  }
}

inline fun <reified T : Any> service(): T = ApplicationServices.get(T::class.java)
inline fun <reified T : Any> Project.service(): T = getService(T::class.java)
