/*
 * What a kernel's execute reply says of a run: its status and its execution count.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

enum class JupyterExecutionStatus { OK, ERROR, ABORTED }

fun JupyterMessage.getExecutionStatus() = JupyterExecutionStatus.valueOf(this["status"]!!.asText().uppercase())

/** Null when the reply has none, as an aborted one */
fun JupyterMessage.getExecutionCount(): Int? = this["execution_count"]?.takeIf { it.isInt }?.asInt()
