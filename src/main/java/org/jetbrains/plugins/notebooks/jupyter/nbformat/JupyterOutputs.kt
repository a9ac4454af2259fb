/*
 * Cell outputs in nbformat form, updated by the kernel's output messages; help text in replies.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

/**
 * Outputs are kept as raw JSON trees in nbformat shape, so they can be stored and rendered without
 * a typed model.
 */
typealias JupyterOutputs = List<JsonNode>

object JupyterOutputsBase {
  // Builds an output from a copy of the message content, tagged with the message type, and appends
  // it. If the last output has the same type and a name equal to this one's, its text is merged
  // into a single output instead: stream "a" then "b" leaves one output with text "ab".
  fun update(outputs: JupyterOutputs?, message: JupyterMessage): JupyterOutputs {
    val output = message.json["content"].deepCopy<ObjectNode>().put("output_type", message.header.messageType)
    output.remove("transient")
    val last = outputs?.lastOrNull()
    if (last?.get("output_type") == output["output_type"] && last["name"]?.equals(output["name"]) == true) {
      output.put("text", last["text"].asText() + output["text"].asText())
      return outputs.dropLast(1) + listOf(output)
    }
    return outputs.orEmpty() + listOf(output)
  }
}

/**
 * Gives the plain text of the first payload entry whose source is page, or null if no such entry
 * or field exists.
 */
fun JupyterMessage.getIntrospectionInfo() = this["payload"]?.find { it["source"].asText() == "page" }?.get("data")?.get("text/plain")?.asText()
