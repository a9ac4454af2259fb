/*
 * A table tab: the expression shown above a Swing table of the viewer's data, and a hidden
 * evaluate-expression field below. Its component answers data lookups through the providers
 * added to it. Also the keys that reach a table, and the Content holding a tab.
 */
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.content.Content
import java.awt.BorderLayout
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.table.DefaultTableModel
import org.jetbrains.plugins.notebooks.tables.DSTableDataManager
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.api.DSPanelInfo
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer

/**
 * User-data key and data-context key under which a DSTable can be stored and found.
 */
val DS_TABLE_KEY = Key.create<DSTable>("DS_TABLE_KEY")
val DS_TABLE_DATA_KEY = DataKey.create<DSTable>("DS_TABLE_DATA_KEY")

/**
 * Lays the label, table and eval field out in component. updateData fills the table and records
 * the viewer in the project's DSTableDataManager under dataId.
 */
class DSTable(private val project: Project, private val dataId: DataId) {
  val expression = JLabel()
  // With auto-resize off, columns keep the preferred widths set by adjustTableDimensions, and the
  // scroll pane scrolls horizontally instead of squeezing them.
  val table = JTable().apply { autoResizeMode = JTable.AUTO_RESIZE_OFF }
  val evalExpressionPanel = JTextField().apply { isVisible = false }
  // A copy-on-write list lets getData iterate over a snapshot while providers are added or
  // cleared.
  private val dataProviders = CopyOnWriteArrayList<DataProvider>()
  // Disposing only clears the providers. After that, component answers every lookup with null.
  val disposable = Disposable { dataProviders.clear() }
  val component: JComponent = object : JPanel(BorderLayout()), DataProvider {
    // Asks the providers in the order they were added and returns the first non-null answer, or
    // null if none answers.
    override fun getData(dataId: String) = dataProviders.firstNotNullOfOrNull { it.getData(dataId) }
  }.also {
    it.add(expression, BorderLayout.NORTH)
    // Added with no constraint, so BorderLayout puts the scrolling table in the center, between
    // the expression and the eval field.
    it.add(JBScrollPane(table))
    it.add(evalExpressionPanel, BorderLayout.SOUTH)
  }

  fun addDataProvider(provider: DataProvider) = dataProviders.add(provider)

  fun showExpression(text: String) = expression.setText(text)

  fun updateData(commandText: String, viewer: DSTableViewer) {
    showExpression(commandText)
    // Replaces the model instead of updating it. Each row list becomes one table row, for example
    // [1, "x"] under columns [a, b].
    table.model = DefaultTableModel(viewer.rows.map { it.toTypedArray() }.toTypedArray(), viewer.columns.toTypedArray())
    // Overwrites any viewer already stored under this id.
    DSTableDataManager.getInstance(project).data[dataId] = viewer
  }

  // Sets each column's preferred width to its widest rendered cell or header plus the intercell
  // spacing. Cells 40 and 55 wide, a 60-wide header and spacing 1 give 61. Row -1 asks the
  // renderer for the header.
  fun adjustTableDimensions() = table.columnModel.columns.toList().forEachIndexed { i, column ->
    val header = table.tableHeader.defaultRenderer.getTableCellRendererComponent(table, column.headerValue, false, false, -1, i)
    val cells = (0 until table.rowCount).map { table.prepareRenderer(table.getCellRenderer(it, i), it, i) }
    column.preferredWidth = (cells + header).maxOf { it.preferredSize.width } + table.intercellSpacing.width
  }

  fun showEvalExpressionPanel(enable: Boolean) = evalExpressionPanel.setVisible(enable)
}

object DSTableProvider {
  /**
   * Each call builds a new DSTable for the id.
   */
  fun createTable(project: Project, dataId: DataId, panelInfo: DSPanelInfo?) = DSTable(project, dataId)
}

/**
 * Registers disposable under the Content, so it is disposed together with the Content.
 */
internal fun createContent(title: String, component: JComponent, disposable: Disposable) =
  Content(component, title).also { Disposer.register(it, disposable) }
