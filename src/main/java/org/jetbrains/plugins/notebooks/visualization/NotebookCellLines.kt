/*
 * A notebook text's cells: each starts at a marker line (`#%%` code, `#%% md` markdown). Their
 * pointers follow edits: cells starting before or after the changed text keep theirs.
 */
package org.jetbrains.plugins.notebooks.visualization

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.Key

/**
 * The document listener updates interval on each edit, and leaves it null once the cell this
 * pointer followed is gone.
 */
class NotebookIntervalPointer(internal var interval: NotebookCellLines.Interval?) {
  fun get() = interval
}

class NotebookCellLines private constructor(private val document: Document) {
  enum class CellType(val marker: String) { CODE("#%%"), MARKDOWN("#%% md") }

  /**
   * ordinal is the cell's index and start is its marker offset (0 for the first cell). source is
   * the range from after the marker line to just before the next marker.
   */
  data class Interval(val ordinal: Int, val type: CellType, val start: Int, val source: IntRange)

  var pointers = parse().map(::NotebookIntervalPointer)
    private set
  val intervals get() = pointers.map { it.get()!! }

  init {
    // After each change the text is reparsed. Pointers are kept for cells starting before the
    // change and, matched from the end, for cells starting at or after its old end. Adding a
    // marker inside cell 1 of 3 gives before=2 and after=1: new cells 0, 1 and 3 keep old 0, 1 and
    // 2, and cell 2 gets a fresh pointer.
    document.addDocumentListener { e ->
      val old = pointers
      val new = parse()
      val before = old.count { it.get()!!.start < e.offset }.coerceAtMost(new.size)
      val after = old.count { it.get()!!.start >= e.offset + e.oldLength }.coerceAtMost(new.size - before)
      // Every old pointer is cleared first, so the ones not reused stay null.
      old.forEach { it.interval = null }
      pointers = new.map {
        val i = it.ordinal
        (if (i < before) old[i] else if (i >= new.size - after) old[i - new.size + old.size] else NotebookIntervalPointer(null)).apply { interval = it }
      }
    }
  }

  private fun parse(): List<Interval> {
    val text = document.text
    // Maps each marker's offset to its line without trailing blanks. Only "#%% md" counts as
    // markdown.
    val markers = Regex("^#%%.*", RegexOption.MULTILINE).findAll(text).associate { it.range.first to it.value.trimEnd() }
    // Text before the first marker is a cell at 0. distinct avoids a second cell there when the
    // text starts with a marker.
    val starts = (listOf(0) + markers.keys).distinct()
    return starts.mapIndexed { i, start ->
      val type = if (markers[start] == CellType.MARKDOWN.marker) CellType.MARKDOWN else CellType.CODE
      val end = starts.getOrNull(i + 1)?.minus(1) ?: text.length
      // The source starts after the first newline inside the cell, or is empty if there is none.
      // For "#%%\nx\n#%%", cell 0 ends at 5, so its source is 4 until 5, "x".
      Interval(i, type, start, text.indexOf('\n', start).let { if (it in start until end) it + 1 else end } until end)
    }
  }

  /**
   * Throws for a negative offset. Any other offset finds a cell, since one always starts at 0.
   */
  fun intervalAt(offset: Int) = intervals.last { it.start <= offset }

  companion object {
    private val KEY = Key.create<NotebookCellLines>("NotebookCellLines")

    /**
     * Locks the document so concurrent first calls end up sharing one instance kept in its user
     * data.
     */
    fun get(document: Document) = synchronized(document) {
      document.getUserData(KEY) ?: NotebookCellLines(document).also { document.putUserData(KEY, it) }
    }
  }
}
