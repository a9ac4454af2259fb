/*
 * A notebook's session on a Jupyter server (REST API) with a kernel (WebSocket). Callbacks of a
 * message hear its answers on their channel until the reply (SHELL) or until they finalize; those
 * left expire when the kernel goes. Extensions may add callbacks to cell runs.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterKernelTerminatedException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClientClosedException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageChannel.SHELL
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage.JupyterExecutionState.IDLE
import org.jetbrains.plugins.notebooks.jupyter.connections.http.JupyterRestClientErrorResponseException
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.WebSocket
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * dispatch passes a callback only messages on its channel; by default that channel is SHELL.
 */
interface JupyterExecutionCallback {
  val channel get() = SHELL
  /**
   * A callback is dropped after the first message dispatched for its request once this reads true.
   */
  val isFinalized get() = false

  fun onReply(reply: JupyterMessage) {}
  fun onExecuteReply(message: JupyterMessage) {}
  fun onUpdateOutput(message: JupyterMessage) {}
  fun onDisplayData(message: JupyterMessage) {}
  fun onClearOutput(message: JupyterMessage) {}
  fun onStatus(message: JupyterStatusMessage) {}
  /**
   * Called by close for each callback still registered.
   */
  fun expire() {}
}

abstract class JupyterExecutionCallbackAdapter : JupyterExecutionCallback {
  /**
   * Volatile, so a finalizeCallback call from another thread is seen when dispatch checks the
   * flag.
   */
  @Volatile
  final override var isFinalized = false

  fun finalizeCallback() {
    isFinalized = true
  }
}

interface JupyterCellExecutionCallbackFactory {
  /**
   * Null means no callback for that cell.
   */
  fun create(psiCell: JupyterPsiCell): JupyterExecutionCallback?

  companion object {
    val EP_NAME = ExtensionPointName<JupyterCellExecutionCallbackFactory>("intellij.jupyter.cellExecutionCallbackFactory")
  }
}

class JupyterConnectionParameters(val uri: URI, val token: String)

class JupyterServer(url: String) {
  val connectionParameters = JupyterConnectionParameters(URI(url.substringBefore('?').removeSuffix("/") + "/"), url.substringAfter("token=", ""))
  private val client = HttpClient.newHttpClient()
  /**
   * The same header goes on REST requests and the WebSocket.
   */
  private val auth = "token ${connectionParameters.token}"

  /**
   * 404 returns null, which send reads as a vanished kernel and start rejects. Other codes of 400
   * and up throw with the response body, and anything else is parsed as JSON.
   */
  fun request(method: String, path: String, body: Any? = null): JsonNode? {
    val request = HttpRequest.newBuilder(connectionParameters.uri.resolve(path)).header("Authorization", auth)
      .method(method, HttpRequest.BodyPublishers.ofString(JupyterMessage.mapper.writeValueAsString(body)))
    val response = client.send(request.build(), HttpResponse.BodyHandlers.ofString())
    if (response.statusCode() == 404) return null
    if (response.statusCode() >= 400) throw JupyterRestClientErrorResponseException(response.body())
    return JupyterMessage.mapper.readTree(response.body())
  }

  fun webSocket(path: String, listener: WebSocket.Listener): WebSocket = client.newWebSocketBuilder().header("Authorization", auth)
    .buildAsync(URI("ws" + connectionParameters.uri.resolve(path).toString().removePrefix("http")), listener).join()
}

class JupyterKernelClient(private val server: JupyterServer, val kernelId: String) {
  val path = "api/kernels/$kernelId"

  /**
   * Asks the server to interrupt the kernel's current run.
   */
  fun interrupt() = server.request("POST", "$path/interrupt")
}

/**
 * Only start builds a session. The server's session model supplies the kernel id, and the session
 * itself listens to the kernel's WebSocket.
 */
class JupyterNotebookSession private constructor(val jupyterServer: JupyterServer, model: JsonNode) : WebSocket.Listener {
  /**
   * Created on the client; it goes into message headers and the channels URL.
   */
  val sessionId = UUID.randomUUID().toString()
  val kernelClient = JupyterKernelClient(jupyterServer, model["kernel"]["id"].asText())
  /**
   * Keyed by request message id. An entry is dropped when its list empties or on close.
   */
  private val callbacks = ConcurrentHashMap<String, MutableList<JupyterExecutionCallback>>()
  /**
   * Collects a message's fragments until the last one arrives.
   */
  private val text = StringBuilder()
  /**
   * These two are used only by receive, which pairs each run's execute reply with its idle status.
   */
  private val idleRuns = HashSet<String>()
  private val heldReplies = HashMap<String, JupyterMessage>()
  /**
   * Declared last, so every map the listener uses exists before the socket opens and messages can
   * arrive.
   */
  private val webSocket = jupyterServer.webSocket("${kernelClient.path}/channels?session_id=$sessionId", this)

  /**
   * silent also turns off store_history. onMessageSent gets the new id before sending, even if
   * sending then throws.
   */
  fun execute(code: String, onMessageSent: (String) -> Unit, callbacks: List<JupyterExecutionCallback>, silent: Boolean) {
    val message = JupyterMessage.create("execute_request", sessionId, mapOf("code" to code, "silent" to silent, "store_history" to !silent))
    onMessageSent(message.header.messageId)
    send(message, callbacks)
  }

  fun sendMessage(message: JupyterMessage, callback: JupyterExecutionCallback?) = send(message, listOfNotNull(callback))

  /**
   * runAsync with no executor runs on the common ForkJoin pool, and the future fails if sending
   * throws.
   */
  fun sendMessageOnPooledThread(message: JupyterMessage, callback: JupyterExecutionCallback?) =
    CompletableFuture.runAsync { sendMessage(message, callback) }

  private fun send(message: JupyterMessage, messageCallbacks: List<JupyterExecutionCallback>) {
    // Each send first checks the kernel still exists. If it is gone, close expires all callbacks
    // and the send throws.
    if (jupyterServer.request("GET", kernelClient.path) == null) {
      close()
      throw JupyterKernelTerminatedException(kernelClient.kernelId)
    }
    // Callbacks are registered before the message goes out, so even a fast answer finds them.
    callbacks[message.header.messageId] = CopyOnWriteArrayList(messageCallbacks)
    try {
      // A JDK WebSocket allows one send in progress at a time. The lock plus join makes concurrent
      // senders wait their turn.
      synchronized(webSocket) { webSocket.sendText(message.toString(), true).join() }
    }
    catch (e: Exception) {
      throw JupyterWebSocketClientClosedException(e.message)
    }
  }

  override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletableFuture<*>? {
    text.append(data)
    // Parses only the full message, then empties the buffer for the next one.
    if (last) receive(JupyterMessage.parse(text.toString())).also { text.setLength(0) }
    // Returning null marks the data as used, and request(1) asks for the next message; without it
    // no further onText would arrive.
    return null.also { webSocket.request(1) }
  }

  /** An execute reply waits for its run's idle status, so that the run's outputs (IOPUB) come first */
  private fun receive(message: JupyterMessage) {
    // Messages with no parent, such as kernel-wide status, reach no callback.
    val id = message.parentHeader?.messageId ?: return
    // For example, for request R: busy, then stream, then the execute_reply before idle, which is
    // held. Idle is dispatched, then the held reply. If idle comes first, R goes into idleRuns and
    // the later reply is dispatched at once.
    if (message.header.messageType == "execute_reply" && !idleRuns.remove(id)) return heldReplies.set(id, message)
    dispatch(message)
    // Only idle statuses of execute requests release or mark a reply; replies to other requests
    // are never held.
    if ((message as? JupyterStatusMessage)?.executionState == IDLE && message.parentHeader.messageType == "execute_request")
      heldReplies.remove(id)?.let(::dispatch) ?: idleRuns.add(id)
  }

  private fun dispatch(message: JupyterMessage) {
    val id = message.parentHeader?.messageId ?: return
    val list = callbacks[id] ?: return
    for (callback in list.filter { it.channel == message.channel }) {
      // stream, execute_result and error all count as output. Any other SHELL type, such as
      // complete_reply, goes to onReply, and other non-SHELL types are ignored.
      when (message.header.messageType) {
        "stream", "execute_result", "error" -> callback.onUpdateOutput(message)
        "display_data" -> callback.onDisplayData(message)
        "clear_output" -> callback.onClearOutput(message)
        "status" -> callback.onStatus(message as JupyterStatusMessage)
        "execute_reply" -> callback.onExecuteReply(message)
        else -> if (message.channel == SHELL) callback.onReply(message)
      }
    }
    // && binds first: finalized callbacks leave, and SHELL callbacks leave after any SHELL
    // message. IOPUB callbacks stay until finalized or closed.
    list.removeIf { it.isFinalized || it.channel == message.channel && it.channel == SHELL }
    if (list.isEmpty()) callbacks.remove(id)
  }

  /**
   * Returns null as its CompletableFuture once the session is closed.
   */
  override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String) = null.also { close() }

  override fun onError(webSocket: WebSocket, error: Throwable) = close()

  /**
   * Each callback still registered is expired once, and then the map is emptied.
   */
  fun close() {
    webSocket.abort()
    callbacks.values.flatten().forEach { it.expire() }
    callbacks.clear()
  }

  /**
   * Closes first, then deletes the kernel. A kernel already gone answers 404, which doesn't throw.
   */
  fun shutdown() = close().also { jupyterServer.request("DELETE", kernelClient.path) }

  companion object {
    /**
     * The !! fails if the server answers 404 to creating the session.
     */
    fun start(server: JupyterServer, path: String) =
      JupyterNotebookSession(server, server.request("POST", "api/sessions", mapOf("path" to path, "type" to "notebook"))!!)
  }
}
