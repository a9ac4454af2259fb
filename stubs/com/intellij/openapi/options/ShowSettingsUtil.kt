/*
 * Stand-in for the host IDE platform's settings dialog: records and prints the page it opens.
 */
package com.intellij.openapi.options

import com.intellij.openapi.project.Project

object ShowSettingsUtil {
  val openedPages = mutableListOf<String>()

  fun showSettingsDialog(project: Project?, configurableClass: Class<*>) {
    openedPages.add(configurableClass.simpleName)
    println("Settings dialog opened on page ${configurableClass.name.substringAfterLast('.')}")
  }

  fun getInstance() = this
}
