/*
 * Pieces of cell runs: a kernel session per notebook on the server at the setting jupyter.server.url
 * (with its token), failures, execute replies, listeners, and outputs loading after a run (tables).
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps one kernel session per notebook file; disposing the service shuts them all down.
 */
class JupyterRuntimeService : Disposable {
  private val sessions = ConcurrentHashMap<VirtualFile, JupyterNotebookSession>()

  fun getSession(file: VirtualFile) = sessions[file]

  /**
   * The start, HTTP calls included, runs inside computeIfAbsent. Concurrent callers for the same
   * file wait and share one session, and if starting throws, nothing is stored.
   */
  fun getOrCreateSession(file: VirtualFile): JupyterNotebookSession = sessions.computeIfAbsent(file) {
    // A missing property fails with IllegalStateException; the value may carry "?token=...", which
    // JupyterServer reads.
    val url = System.getProperty("jupyter.server.url") ?: error("Set jupyter.server.url")
    JupyterNotebookSession.start(JupyterServer(url), JupyterCellExecutionManager.getSessionPath(file))
  }

  /**
   * The session is removed before it shuts down, so the next getOrCreateSession starts a fresh
   * one. With no session, nothing happens and the result is null.
   */
  suspend fun restartKernel(file: VirtualFile) = sessions.remove(file)?.shutdown()

  /**
   * runCatching lets the remaining sessions shut down even if one fails.
   */
  override fun dispose() = sessions.values.forEach { runCatching { it.shutdown() } }

  companion object {
    fun getInstance(project: Project) = project.getService(JupyterRuntimeService::class.java)
  }
}

class JupyterKernelTerminatedException(kernelId: String) : IOException("Kernel $kernelId is gone")

class JupyterInterruptedException(message: String) : RuntimeException(message)

class JupyterWebSocketClientClosedException(message: String?) : IOException(message)

/**
 * Mirrors the "status" values of an execute reply.
 */
enum class JupyterExecutionStatus { OK, ERROR, ABORTED }

/**
 * For example, "ok" gives OK. A reply without status throws, and any other value throws from
 * valueOf.
 */
fun JupyterMessage.getExecutionStatus() = JupyterExecutionStatus.valueOf(this["status"]!!.asText().uppercase())

/**
 * Null when the reply has no execution_count field.
 */
fun JupyterMessage.getExecutionCount() = this["execution_count"]?.asInt()

interface JupyterCellExecutionListener {
  fun executionStarted(cell: JupyterPsiCell) {}
  fun executionFinished(cell: JupyterPsiCell) {}
}

/**
 * Drops the model outputs of the cell at cellIndex; an index out of range throws.
 */
fun clearOutput(project: Project, file: VirtualFile, cellIndex: Int) {
  file.notebook.cells[cellIndex].outputs = null
}

/**
 * True when any output's data holds the application/vnd.dataresource+json type.
 */
fun hasAsyncOutput(project: Project, file: VirtualFile, cellIndex: Int, cell: JupyterCell) =
  cell.outputs.orEmpty().any { it["data"]?.has("application/vnd.dataresource+json") == true }

/**
 * Per session id, it keeps the ids of non-code messages sent and the cells whose asynchronous
 * output is still loading.
 */
class MessageTracker {
  private val nonCodeMessages = ConcurrentHashMap<String, MutableSet<String>>()
  private val loading = ConcurrentHashMap<String, MutableSet<JupyterPsiCell>>()

  /**
   * Creates an empty concurrent set on first use, so queries also create entries.
   */
  private fun <T> ConcurrentHashMap<String, MutableSet<T>>.of(id: String) = computeIfAbsent(id) { ConcurrentHashMap.newKeySet() }

  fun nonCodeMessageExecuted(sessionId: String, messageId: String) = nonCodeMessages.of(sessionId).add(messageId)

  fun asyncOutputArrived(sessionId: String, psiCell: JupyterPsiCell) = loading.of(sessionId).add(psiCell)

  fun asyncOutputLoaded(sessionId: String, psiCell: JupyterPsiCell) = loading.of(sessionId).remove(psiCell)

  /**
   * True while the cell's output is marked as arriving and not yet loaded.
   */
  fun shouldRequestNewAsyncComponent(sessionId: String, psiCell: JupyterPsiCell) = psiCell in loading.of(sessionId)

  /**
   * Removing the id is a side effect: a recorded id makes this false once, and a null id counts as
   * not recorded. Otherwise it is true only when no cell of the session is loading.
   */
  fun handleExecutionFinished(sessionId: String, messageId: String?, project: Project, file: VirtualFile) =
    messageId?.let(nonCodeMessages.of(sessionId)::remove) != true && loading.of(sessionId).isEmpty()

  /**
   * Forgets every session's entries.
   */
  fun clear() {
    nonCodeMessages.clear()
    loading.clear()
  }
}
