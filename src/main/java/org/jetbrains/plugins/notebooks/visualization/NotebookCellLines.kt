/*
 * The cells of a notebook's editor text: each cell starts at a marker line (`#%%` for code, `#%% md`
 * for markdown) and runs to the next one. Pointers to the cells follow edits: a cell before or
 * after the changed text keeps its pointer at its new position; a removed cell's pointer gives null.
 */
package org.jetbrains.plugins.notebooks.visualization

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.Key

class NotebookIntervalPointer(internal var interval: NotebookCellLines.Interval?) {
  fun get() = interval
}

class NotebookCellLines private constructor(private val document: Document) {
  enum class CellType(val marker: String) { CODE("#%%"), MARKDOWN("#%% md") }

  /** A cell: its position among the cells, its type and its lines, the marker line first. */
  data class Interval(val ordinal: Int, val type: CellType, val lines: IntRange)

  var pointers: List<NotebookIntervalPointer> = parse().map(::NotebookIntervalPointer)
    private set
  val intervals: List<Interval> get() = pointers.map { it.get()!! }
  private var starts = intervals.map { document.getLineStartOffset(it.lines.first) }

  init {
    document.addDocumentListener { e ->
      val new = parse()
      // Cells starting before the change keep their pointers, and so do those starting after it
      val prefix = starts.count { it < e.offset }.coerceAtMost(new.size)
      val suffix = starts.count { it >= e.offset + e.oldLength }.coerceAtMost(new.size - prefix)
      val old = pointers
      pointers = List(new.size) {
        if (it < prefix) old[it] else if (it >= new.size - suffix) old[it - new.size + old.size] else NotebookIntervalPointer(null)
      }
      old.forEach { it.interval = null }
      pointers.forEachIndexed { i, it -> it.interval = new[i] }
      starts = new.map { document.getLineStartOffset(it.lines.first) }
    }
  }

  private fun parse(): List<Interval> {
    val lines = document.text.split('\n')
    val firsts = lines.indices.filter { it == 0 || lines[it].startsWith(CellType.CODE.marker) }
    return firsts.mapIndexed { i, first ->
      val type = if (lines[first].trimEnd() == CellType.MARKDOWN.marker) CellType.MARKDOWN else CellType.CODE
      Interval(i, type, first until (firsts.getOrNull(i + 1) ?: lines.size))
    }
  }

  fun intervalAt(offset: Int): Interval = document.getLineNumber(offset).let { line -> intervals.last { it.lines.first <= line } }

  /** The offsets of a cell's source: its lines after the marker line. */
  fun sourceRange(interval: Interval): IntRange {
    val end = document.getLineEndOffset(interval.lines.last)
    return (if (interval.lines.first < interval.lines.last) document.getLineStartOffset(interval.lines.first + 1) else end) until end
  }

  companion object {
    private val KEY = Key.create<NotebookCellLines>("NotebookCellLines")

    fun get(document: Document): NotebookCellLines = synchronized(document) {
      document.getUserData(KEY) ?: NotebookCellLines(document).also { document.putUserData(KEY, it) }
    }
  }
}
