/*
 * The data tables' basics: a table's id (the expression it shows, e.g. a variable name), the error
 * its operations throw, and the project's table data per id.
 */
package org.jetbrains.plugins.notebooks.tables

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer

typealias DataId = String

class DSTableDataException(message: String) : Exception(message)

class DSTableDataManager {
  val data = ConcurrentHashMap<DataId, DSTableViewer>()

  fun removeData(dataId: DataId) = data.remove(dataId)

  companion object {
    fun getInstance(project: Project): DSTableDataManager = project.getService(DSTableDataManager::class.java)
  }
}
