/*
 * A notebook's model, read from its nbformat 4 JSON: its cells with their type, source, outputs
 * (JSON trees as in the file) and execution count, and whether a cell is executing.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines.CellType

class JupyterCell(val type: CellType, var source: String, var outputs: List<JsonNode>? = null, var executionCount: Int? = null) {
  @Volatile var executing = false
}

class JupyterNotebook(val cells: MutableList<JupyterCell>) {
  companion object {
    fun read(json: ByteArray) = JupyterNotebook(ObjectMapper().readTree(json)["cells"].mapTo(mutableListOf()) { cell ->
      val source = cell["source"]
      JupyterCell(if (cell["cell_type"].asText() == "code") CellType.CODE else CellType.MARKDOWN,
                  if (source.isArray) source.joinToString("") { it.asText() } else source.asText(),
                  cell["outputs"]?.toList(),
                  cell["execution_count"]?.takeIf { it.isInt }?.asInt())
    })
  }
}
