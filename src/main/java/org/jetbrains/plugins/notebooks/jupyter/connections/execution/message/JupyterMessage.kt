/*
 * Messages of the Jupyter messaging protocol as they travel over a kernel's WebSocket: the JSON of
 * one message with its header, parent header and channel; typed views of status and clear_output
 * messages; the parsing of incoming JSON and the making of new requests.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import java.time.Instant
import java.util.UUID

enum class JupyterMessageChannel { SHELL, IOPUB, STDIN, CONTROL }

class JupyterMessageHeader(json: JsonNode) {
  val messageId: String = json["msg_id"].asText()
  val messageType: String = json["msg_type"].asText()
  /** The id of the client session that sent the message */
  val session: String? = json["session"]?.asText()
}

open class JupyterMessage(val json: ObjectNode) {
  val header = JupyterMessageHeader(json["header"])
  /** The header of the request this message answers; null when the parent header is empty */
  val parentHeader = json["parent_header"]?.takeIf { it.has("msg_id") }?.let(::JupyterMessageHeader)
  val channel: JupyterMessageChannel get() = JupyterMessageChannel.valueOf(json["channel"].asText().uppercase())

  /** A field of the message's content */
  operator fun get(field: String): JsonNode? = json["content"][field]

  override fun toString(): String = json.toString()

  companion object {
    val mapper = ObjectMapper()

    fun parse(text: String): JupyterMessage {
      val json = mapper.readTree(text) as ObjectNode
      return if (json["header"]["msg_type"].asText() == "status") JupyterStatusMessage(json) else JupyterMessage(json)
    }

    /** A new message with a fresh id, e.g. create("execute_request", sessionId, mapOf("code" to "1")) */
    fun create(type: String, sessionId: String?, content: Map<String, Any?>, channel: JupyterMessageChannel = JupyterMessageChannel.SHELL) =
      JupyterMessage(mapper.valueToTree(mapOf(
        "header" to mapOf("msg_id" to UUID.randomUUID().toString(), "msg_type" to type, "session" to sessionId,
                          "username" to "", "version" to "5.3", "date" to Instant.now().toString()),
        "parent_header" to mapOf<String, Any>(), "metadata" to mapOf<String, Any>(), "content" to content,
        "channel" to channel.name.lowercase())))
  }
}

class JupyterStatusMessage(json: ObjectNode) : JupyterMessage(json) {
  enum class JupyterExecutionState { STARTING, BUSY, IDLE, RESTARTING, AUTORESTARTING, DEAD, ERROR }

  val executionState = JupyterExecutionState.valueOf(this["execution_state"]!!.asText().uppercase())
}

class JupyterClearOutputMessage(message: JupyterMessage) {
  /** Whether the old output stays until the next output arrives */
  val wait: Boolean = message["wait"]?.asBoolean() ?: false
}
