/*
 * Stand-in for the host IDE platform's actions: an action run with an event that carries the
 * project and data looked up by key; the action manager creates the actions plugin.xml registers.
 */
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

fun interface DataProvider {
  fun getData(dataId: String): Any?
}

typealias DataContext = DataProvider

class DataKey<T> private constructor(val name: String) {
  fun `is`(dataId: String) = dataId == name

  @Suppress("UNCHECKED_CAST")
  fun getData(dataContext: DataContext): T? = dataContext.getData(name) as T?

  companion object {
    fun <T> create(name: String) = DataKey<T>(name)
  }
}

object CommonDataKeys {
  @JvmField val EDITOR = DataKey.create<Editor>("editor")
}

class AnActionEvent(val project: Project?, val dataContext: DataContext) {
  fun <T> getData(key: DataKey<T>): T? = key.getData(dataContext)
}

abstract class AnAction(val text: String? = null) {
  abstract fun actionPerformed(e: AnActionEvent)
}

object ActionManager {
  private val actions = ConcurrentHashMap<String, AnAction>()

  fun getAction(id: String): AnAction? = PluginXml.actions[id]?.let { actions.getOrPut(id) { PluginXml.create(it) as AnAction } }

  fun getInstance() = this
}
