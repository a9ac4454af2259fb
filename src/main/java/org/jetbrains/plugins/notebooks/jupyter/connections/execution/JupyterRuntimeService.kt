/*
 * Keeps one kernel session per notebook file on the Jupyter server that the setting
 * jupyter.server.url names with its token (e.g. http://127.0.0.1:8888/?token=t), and restarts a
 * notebook's kernel.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class JupyterRuntimeService : Disposable {
  private val sessions = ConcurrentHashMap<VirtualFile, JupyterNotebookSession>()

  fun getSession(file: VirtualFile): JupyterNotebookSession? = sessions[file]

  fun getOrCreateSession(file: VirtualFile): JupyterNotebookSession = sessions.computeIfAbsent(file) {
    val url = System.getProperty("jupyter.server.url") ?: throw IOException(JupyterBundle.message("jupyter.server.url.not.set"))
    JupyterNotebookSession.start(JupyterServer(url), file.path.removePrefix("/"))
  }

  /** Shuts the notebook's kernel down; the next getOrCreateSession starts a new one */
  suspend fun restartKernel(file: VirtualFile) {
    sessions.remove(file)?.shutdown()
  }

  override fun dispose() = sessions.values.forEach { runCatching { it.shutdown() } }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterRuntimeService = project.getService(JupyterRuntimeService::class.java)
  }
}
