/*
 * A notebook's model from nbformat 4 JSON: cells with type, source, outputs (JSON trees), execution
 * count, and whether one is executing.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines.CellType

class JupyterCell(val type: CellType, var source: String, var outputs: List<JsonNode>? = null, var executionCount: Int? = null) {
  @Volatile var executing = false
}

class JupyterNotebook(json: ByteArray) {
  val cells = ObjectMapper().readTree(json)["cells"].mapTo(mutableListOf()) {
    val source = it["source"]
    JupyterCell(if (it["cell_type"].asText() == "code") CellType.CODE else CellType.MARKDOWN,
                if (source.isArray) source.joinToString("") { it.asText() } else source.asText(),
                it["outputs"]?.toList(), it["execution_count"]?.takeIf { it.isInt }?.asInt())
  }
}
