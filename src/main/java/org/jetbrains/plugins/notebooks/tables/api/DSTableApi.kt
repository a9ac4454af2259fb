/*
 * The panel hosting tables, and the data a table shows: column names and rows, dropped when the
 * Disposable it is registered with ends.
 */
package org.jetbrains.plugins.notebooks.tables.api

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent

class DSPanelInfo(val mainPanel: JComponent)

class DSTableViewer(val columns: List<String>, var rows: List<List<Any?>>) : Disposable {
  fun registerDisposable(parent: Disposable) = Disposer.register(parent, this)

  override fun dispose() {
    rows = emptyList()
  }
}
