/*
 * Messages of the Jupyter protocol, as JSON over a kernel's WebSocket: a message with its header,
 * parent header and channel; status and clear_output messages; parsing and making messages.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.UUID

enum class JupyterMessageChannel { SHELL, IOPUB, STDIN, CONTROL }

class JupyterMessageHeader(json: JsonNode) {
  val messageId: String = json["msg_id"].asText()
  val messageType: String = json["msg_type"].asText()
  /** The sender's session id */
  val session: String? = json["session"]?.asText()
}

open class JupyterMessage(val json: ObjectNode) {
  val header = JupyterMessageHeader(json["header"])
  /** The header of the message this one answers */
  val parentHeader = json["parent_header"]?.takeIf { it.has("msg_id") }?.let(::JupyterMessageHeader)
  val channel get() = JupyterMessageChannel.valueOf(json["channel"].asText().uppercase())

  /** A field of the content */
  operator fun get(field: String): JsonNode? = json["content"][field]

  override fun toString() = json.toString()

  companion object {
    val mapper = ObjectMapper()

    fun parse(text: String) = (mapper.readTree(text) as ObjectNode).let {
      if (it["msg_type"].asText() == "status") JupyterStatusMessage(it) else JupyterMessage(it)
    }

    /** A new SHELL request, e.g. create("execute_request", sessionId, mapOf("code" to "1")) */
    fun create(type: String, sessionId: String?, content: Map<String, Any>) = JupyterMessage(mapper.valueToTree(mapOf(
      "header" to mapOf("msg_id" to UUID.randomUUID().toString(), "msg_type" to type, "session" to sessionId),
      "parent_header" to mapOf<String, Any>(), "metadata" to mapOf<String, Any>(), "content" to content, "channel" to "shell")))
  }
}

class JupyterStatusMessage(json: ObjectNode) : JupyterMessage(json) {
  enum class JupyterExecutionState { STARTING, BUSY, IDLE, RESTARTING, AUTORESTARTING, DEAD, ERROR }

  val executionState = JupyterExecutionState.valueOf(this["execution_state"]!!.asText().uppercase())
}

class JupyterClearOutputMessage(message: JupyterMessage) {
  /** Whether the old output stays until the next */
  val wait = message["wait"]?.asBoolean() == true
}
