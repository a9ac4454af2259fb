/*
 * Example host commands for data tables: the debugger asking for a value's full view, and a table
 * panel that takes rows and expressions by id, removes tables and prints what it keeps.
 */
package com.intellij.host

import com.intellij.ui.content.Content
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyFrameAccessor
import com.jetbrains.python.debugger.pydev.tables.PyNumericContainerPopupCustomizer
import java.awt.GridLayout
import javax.swing.JPanel
import org.jetbrains.plugins.notebooks.tables.api.DSPanelInfo
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer
import org.jetbrains.plugins.notebooks.tables.panel.DSTableContentManager
import org.jetbrains.plugins.notebooks.tables.panel.DS_TABLE_KEY

fun registerTableCommands() {
  val manager = DSTableContentManager.getInstance(ExampleHost.project)
  val panel = DSPanelInfo(JPanel(GridLayout(0, 1)))
  ExampleHost.command("table-popup", "table-popup NAME TYPE: the debugger shows a value's full view") { args ->
    val accessor = object : PyFrameAccessor {
      override val project = ExampleHost.project
      // This accessor never evaluates anything: error() throws IllegalStateException for every
      // expression, where a debugger's frame accessor evaluates it in the paused frame.
      override fun evaluate(expression: String) = error("No paused frame")
    }
    PyNumericContainerPopupCustomizer.EP_NAME.extensionList.forEach { it.showFullValuePopup(accessor, PyDebugValue(args[0], args[1])) }
  }
  ExampleHost.command("table-rows", "table-rows ID COL,.. VAL,..: pushes rows for an id into the panel") { args ->
    manager.updateData(args[0], args[0], DSTableViewer(args[1].split(','), args.drop(2).map { it.split(',') }), panel)
    ExampleHost.show("Tables", panel.mainPanel)
  }
  ExampleHost.command("table-expr", "table-expr ID TEXT: shows an expression in the id's table") { args ->
    manager.showExpression(args[0], args.drop(1).joinToString(" "))
  }
  ExampleHost.command("table-remove", "table-remove ID: removes the id's table") { args ->
    println("Removed: ${manager.removeTableContent(args[0]) != null}")
  }
  ExampleHost.command("table-panel", "table-panel: prints the panel's tables") {
    @Suppress("UNCHECKED_CAST")
    val contents = manager.javaClass.getDeclaredField("contents").apply { isAccessible = true }.get(manager) as Map<String, Pair<Content, *>>
    for ((id, content) in contents) {
      val table = content.first.getUserData(DS_TABLE_KEY)!!
      val t = table.table
      println("$id [${content.first.displayName}]: ${table.expression.text}")
      for (row in -1 until t.rowCount) println("  " + (0 until t.columnCount).joinToString(" | ") { if (row < 0) t.getColumnName(it) else "${t.getValueAt(row, it)}" })
    }
  }
}
