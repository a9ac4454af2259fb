/*
 * Tracks, per kernel session, the messages sent for other purposes than running a cell, and the
 * cells whose async outputs still load, so a run's "finished" waits until they are all loaded.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import java.util.concurrent.ConcurrentHashMap

class MessageTracker {
  private val nonCodeMessages = ConcurrentHashMap<String, MutableSet<String>>()
  private val loading = ConcurrentHashMap<String, MutableSet<JupyterPsiCell>>()

  private fun <T> ConcurrentHashMap<String, MutableSet<T>>.of(id: String) = computeIfAbsent(id) { ConcurrentHashMap.newKeySet() }

  fun nonCodeMessageExecuted(sessionId: String, messageId: String) = nonCodeMessages.of(sessionId).add(messageId)

  fun asyncOutputArrived(sessionId: String, psiCell: JupyterPsiCell) = loading.of(sessionId).add(psiCell)

  fun asyncOutputLoaded(sessionId: String, psiCell: JupyterPsiCell) = loading.of(sessionId).remove(psiCell)

  fun shouldRequestNewAsyncComponent(sessionId: String, psiCell: JupyterPsiCell) = psiCell in loading.of(sessionId)

  /** Whether a run finished: not a non-code message's, and no async output of the session loads */
  fun handleExecutionFinished(sessionId: String, messageId: String?, project: Project, file: VirtualFile) =
    messageId?.let(nonCodeMessages.of(sessionId)::remove) != true && loading.of(sessionId).isEmpty()

  fun clear() {
    nonCodeMessages.clear()
    loading.clear()
  }
}
