/*
 * Jupyter protocol messages, as JSON over a kernel's WebSocket: header, parent header (that of the
 * message answered), channel and content fields; status and clear_output (wait) messages.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.UUID

/**
 * Built from the lower-case JSON names: "iopub" gives IOPUB, and an unknown name throws.
 */
enum class JupyterMessageChannel { SHELL, IOPUB, STDIN, CONTROL }

/**
 * msg_id and msg_type must be present; session may be absent.
 */
class JupyterMessageHeader(json: JsonNode) {
  val messageId: String = json["msg_id"].asText()
  val messageType: String = json["msg_type"].asText()
  val session: String? = json["session"]?.asText()
}

open class JupyterMessage(val json: ObjectNode) {
  val header = JupyterMessageHeader(json["header"])
  /**
   * An empty parent header, as in messages that answer nothing and in those made by create, gives
   * null.
   */
  val parentHeader = json["parent_header"]?.takeIf { it.has("msg_id") }?.let(::JupyterMessageHeader)
  /**
   * Read from the JSON on each access.
   */
  val channel get() = JupyterMessageChannel.valueOf(json["channel"].asText().uppercase())

  /**
   * Null when content lacks the field.
   */
  operator fun get(field: String): JsonNode? = json["content"][field]

  override fun toString() = json.toString()

  companion object {
    val mapper = ObjectMapper()

    // Picks the class by the top-level msg_type. Status gives JupyterStatusMessage, and an "ok"
    // complete_reply gives JupyterCompleteReplyOk. Every other message, failed completions
    // included, stays a plain JupyterMessage.
    fun parse(text: String) = (mapper.readTree(text) as ObjectNode).let {
      if (it["msg_type"].asText() == "status") JupyterStatusMessage(it)
      else if (it["msg_type"].asText() == "complete_reply" && it["content"]["status"].asText() == "ok") JupyterCompleteReplyOk(it) else JupyterMessage(it)
    }

    // Each message gets a fresh UUID id, protocol version 5.3, empty parent header and metadata,
    // and the shell channel; a null session becomes JSON null.
    fun create(type: String, sessionId: String?, content: Map<String, Any>) = JupyterMessage(mapper.valueToTree(mapOf(
      "header" to mapOf("msg_id" to UUID.randomUUID().toString(), "msg_type" to type, "session" to sessionId, "version" to "5.3"),
      "parent_header" to mapOf<String, Any>(), "metadata" to mapOf<String, Any>(), "content" to content, "channel" to "shell")))
  }
}

class JupyterStatusMessage(json: ObjectNode) : JupyterMessage(json) {
  enum class JupyterExecutionState { STARTING, BUSY, IDLE, RESTARTING, DEAD, ERROR }

  /**
   * Read once at construction, so a status with an unknown state fails in parse. For example,
   * "idle" gives IDLE.
   */
  val executionState = JupyterExecutionState.valueOf(this["execution_state"]!!.asText().uppercase())
}

class JupyterClearOutputMessage(message: JupyterMessage) {
  /**
   * True only when content has wait set to true; missing means false.
   */
  val wait = message["wait"]?.asBoolean() == true
}

class JupyterCompleteRequestMessageBuilder(private val code: String, private val cursorPos: Int, private val sessionId: String) {
  /**
   * Asks the kernel for completions of code at cursorPos.
   */
  fun build() = JupyterMessage.create("complete_request", sessionId, mapOf("code" to code, "cursor_pos" to cursorPos))
}

class JupyterCompleteReplyOk(json: ObjectNode) : JupyterMessage(json) {
  class Content(val matches: List<String>)

  /**
   * The match strings are read in order when the reply is parsed.
   */
  val content = Content(this["matches"]!!.map { it.asText() })
}
