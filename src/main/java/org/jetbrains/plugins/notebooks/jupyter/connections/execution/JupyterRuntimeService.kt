/*
 * One kernel session per notebook file, on the Jupyter server that the setting jupyter.server.url
 * names with its token (e.g. http://127.0.0.1:8888/?token=t); restarts a notebook's kernel.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer
import java.util.concurrent.ConcurrentHashMap

class JupyterRuntimeService : Disposable {
  private val sessions = ConcurrentHashMap<VirtualFile, JupyterNotebookSession>()

  fun getSession(file: VirtualFile) = sessions[file]

  fun getOrCreateSession(file: VirtualFile): JupyterNotebookSession = sessions.computeIfAbsent(file) {
    JupyterNotebookSession.start(JupyterServer(System.getProperty("jupyter.server.url")), JupyterCellExecutionManager.getSessionPath(file))
  }

  /** Shuts the kernel down; the next session starts a new one */
  suspend fun restartKernel(file: VirtualFile) = sessions.remove(file)?.shutdown()

  override fun dispose() = sessions.values.forEach { runCatching { it.shutdown() } }

  companion object {
    fun getInstance(project: Project) = project.getService(JupyterRuntimeService::class.java)
  }
}
