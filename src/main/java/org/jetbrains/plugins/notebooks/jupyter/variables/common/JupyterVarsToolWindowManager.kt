/*
 * The variables tool window: hears cell runs start and finish, shows help text runs return. The
 * example host prints it.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables.common

import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionListener
import org.jetbrains.plugins.notebooks.jupyter.editor.cellIndex
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

class JupyterVarsToolWindowManager : JupyterCellExecutionListener {
  var introspectionInfo: String? = null

  override fun executionStarted(cell: JupyterPsiCell) = println("Variables: cell ${cell.cellIndex} started")

  override fun executionFinished(cell: JupyterPsiCell) = println("Variables: cell ${cell.cellIndex} finished")

  fun showIntrospectionInfo(info: String) = println("Variables: $info").also { introspectionInfo = info }

  companion object {
    fun getInstance(project: Project) = project.getService(JupyterVarsToolWindowManager::class.java)
  }
}
