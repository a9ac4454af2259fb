/*
 * A notebook's session on a Jupyter server: a server session made through the REST API with its
 * kernel, and the kernel's WebSocket channels. A message is sent after its callbacks are
 * registered under its id; each incoming message goes to the callbacks of its parent's id.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.fasterxml.jackson.databind.JsonNode
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterKernelTerminatedException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClientClosedException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageChannel
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpRequest.BodyPublishers
import java.net.http.HttpResponse.BodyHandlers
import java.net.http.WebSocket
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The server's address without its token, and the token */
class JupyterConnectionParameters(val uri: URI, val token: String)

/** A Jupyter server's REST API, at a URL with its token such as http://127.0.0.1:8888/?token=t */
class JupyterServer(url: String) {
  val connectionParameters = JupyterConnectionParameters(URI(url.substringBefore('?').removeSuffix("/") + "/"),
                                                         url.substringAfter("token=", "").substringBefore('&'))
  private val client = HttpClient.newHttpClient()

  /** The JSON answer, null for 404; other error statuses throw */
  fun request(method: String, path: String, body: Any? = null): JsonNode? {
    val publisher = body?.let { BodyPublishers.ofString(JupyterMessage.mapper.writeValueAsString(it)) } ?: BodyPublishers.noBody()
    val request = HttpRequest.newBuilder(connectionParameters.uri.resolve(path))
      .header("Authorization", "token ${connectionParameters.token}").method(method, publisher).build()
    val response = client.send(request, BodyHandlers.ofString())
    if (response.statusCode() == 404) return null
    if (response.statusCode() >= 400) throw IOException("$method $path: ${response.statusCode()} ${response.body()}")
    return JupyterMessage.mapper.readTree(response.body())
  }

  fun webSocket(path: String, listener: WebSocket.Listener): WebSocket =
    client.newWebSocketBuilder().header("Authorization", "token ${connectionParameters.token}")
      .buildAsync(URI("ws" + connectionParameters.uri.resolve(path).toString().removePrefix("http")), listener).join()
}

class JupyterKernelClient(private val server: JupyterServer, val kernelId: String) {
  fun interrupt() {
    server.request("POST", "api/kernels/$kernelId/interrupt")
  }
}

class JupyterNotebookSession private constructor(val jupyterServer: JupyterServer, model: JsonNode) : WebSocket.Listener {
  private val serverSessionId = model["id"].asText()
  /** This client's session id, sent in every message header; replies carry it in their parent header */
  val sessionId: String = UUID.randomUUID().toString()
  val kernelClient = JupyterKernelClient(jupyterServer, model["kernel"]["id"].asText())
  private val callbacks = ConcurrentHashMap<String, MutableList<JupyterExecutionCallback>>()
  private val text = StringBuilder()
  @Volatile
  private var closed = false
  private val webSocket = jupyterServer.webSocket("api/kernels/${kernelClient.kernelId}/channels?session_id=$sessionId", this)

  fun execute(code: String, onMessageSent: (String) -> Unit, callbacks: List<JupyterExecutionCallback>, silent: Boolean) {
    val message = JupyterMessage.create("execute_request", sessionId, mapOf(
      "code" to code, "silent" to silent, "store_history" to !silent, "user_expressions" to mapOf<String, Any>(),
      "allow_stdin" to false, "stop_on_error" to true))
    onMessageSent(message.header.messageId)
    send(message, callbacks)
  }

  fun sendMessage(message: JupyterMessage, callback: JupyterExecutionCallback?) = send(message, listOfNotNull(callback))

  fun sendMessageOnPooledThread(message: JupyterMessage, callback: JupyterExecutionCallback?) {
    CompletableFuture.runAsync { sendMessage(message, callback) }
  }

  /**
   * The server keeps the WebSocket open when the kernel is shut down, so the kernel is looked up
   * first: a gone kernel closes the session and throws JupyterKernelTerminatedException.
   */
  private fun send(message: JupyterMessage, messageCallbacks: List<JupyterExecutionCallback>) {
    if (closed || jupyterServer.request("GET", "api/kernels/${kernelClient.kernelId}") == null) {
      close()
      throw JupyterKernelTerminatedException("Kernel ${kernelClient.kernelId} is gone")
    }
    if (messageCallbacks.isNotEmpty()) callbacks[message.header.messageId] = CopyOnWriteArrayList(messageCallbacks)
    try {
      synchronized(webSocket) { webSocket.sendText(message.toString(), true).join() }
    }
    catch (e: CompletionException) {
      throw JupyterWebSocketClientClosedException(e.cause?.message)
    }
  }

  override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletableFuture<*>? {
    text.append(data)
    if (last) {
      dispatch(JupyterMessage.parse(text.toString()))
      text.setLength(0)
    }
    webSocket.request(1)
    return null
  }

  private fun dispatch(message: JupyterMessage) {
    val id = message.parentHeader?.messageId ?: return
    val list = callbacks[id] ?: return
    val shell = message.channel == JupyterMessageChannel.SHELL
    for (callback in list.filter { it.channel == message.channel }) {
      when (message.header.messageType) {
        "stream", "execute_result", "error" -> callback.onUpdateOutput(message)
        "display_data", "update_display_data" -> callback.onDisplayData(message)
        "clear_output" -> callback.onClearOutput(message)
        "status" -> callback.onStatus(message as JupyterStatusMessage)
        "execute_reply" -> callback.onExecuteReply(message)
        else -> if (shell) callback.onReply(message)
      }
    }
    list.removeIf { it.isFinalized || shell && it.channel == JupyterMessageChannel.SHELL }
    if (list.isEmpty()) callbacks.remove(id)
  }

  override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String): CompletableFuture<*>? = null.also { close() }

  override fun onError(webSocket: WebSocket, error: Throwable) = close()

  /** Closes the WebSocket and expires the callbacks still waiting */
  fun close() {
    closed = true
    webSocket.abort()
    callbacks.values.flatten().forEach { it.expire() }
    callbacks.clear()
  }

  /** Closes and deletes the server session, which shuts its kernel down */
  fun shutdown() {
    close()
    jupyterServer.request("DELETE", "api/sessions/$serverSessionId")
  }

  companion object {
    /** Makes a server session, with the server's default kernel, for a notebook at a path under the server's root */
    fun start(server: JupyterServer, path: String) = JupyterNotebookSession(server, server.request(
      "POST", "api/sessions", mapOf("path" to path, "name" to path.substringAfterLast('/'), "type" to "notebook"))!!)
  }
}
