/*
 * Tests table viewing in two parts: the debugger's full-value popup opening a table editor for a
 * data frame, and DSTableContentManager creating, updating, fitting and removing a table tab for
 * each data id. With no UI attached, tabs reads the manager's private contents map by reflection.
 * table takes the table stored on a tab's Content under DS_TABLE_KEY. The manager builds its tabs
 * on the Swing thread, so the tests flush that thread before reading them.
 */
package org.jetbrains.plugins.notebooks.tables

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.ui.content.Content
import com.jetbrains.python.debugger.*
import com.jetbrains.python.debugger.pydev.tables.PyNumericContainerPopupCustomizer
import javax.swing.JPanel
import javax.swing.SwingUtilities
import org.jetbrains.plugins.notebooks.tables.api.*
import org.jetbrains.plugins.notebooks.tables.editor.DSTableVirtualFile
import org.jetbrains.plugins.notebooks.tables.panel.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DSTablesTest {
  private val project = Project(null)
  private val manager = DSTableContentManager.getInstance(project)
  private val panel = DSPanelInfo(JPanel())
  private val viewer = DSTableViewer(listOf("a", "b"), listOf(listOf(1, "a wide value")))

  /**
   * Returns once the events queued earlier on the Swing thread have run.
   */
  private fun flush() = SwingUtilities.invokeAndWait {}

  // Headless, no tab is attached to the panel: read what the manager keeps
  @Suppress("UNCHECKED_CAST")
  private fun tabs() = manager.javaClass.getDeclaredField("contents").apply { isAccessible = true }.get(manager) as Map<DataId, Pair<Content, *>>
  private fun table(id: DataId) = tabs()[id]!!.first.getUserData(DS_TABLE_KEY)!!

  private fun popup(project: Project?, type: String) = PyNumericContainerPopupCustomizer.EP_NAME.extensionList.single().showFullValuePopup(object : PyFrameAccessor {
    override val project = project
    // Echoes the expression in angle brackets so the table's commands can be traced; for example,
    // df.shape gives <df.shape>.
    override fun evaluate(expression: String) = "<$expression>"
  }, PyDebugValue("df", type))

  @Test
  fun `a data frame's full view opens a table editor`() {
    popup(project, "DataFrame")
    val file = FileEditorManager.getInstance(project).openFiles.single() as DSTableVirtualFile
    assertEquals(listOf("df", "df", "DATA_FRAME", "<df.shape>"), listOf(file.name, file.dataId, file.type.name, file.commandExecutor.execute("df.shape")))
  }

  @Test
  fun `other types throw and no project opens nothing`() {
    assertEquals("Type list is not supported", assertThrows<DSTableDataException> { popup(project, "list") }.message)
    // With no project, the Series popup returns without opening an editor and without throwing.
    popup(null, "Series")
  }

  @Test
  fun `a table is shown, fitted and removed`() {
    manager.updateData("df", "df", viewer, panel)
    manager.showExpression("df", "df.head()")
    flush()
    val table = table("df")
    SwingUtilities.invokeAndWait { manager.adjustTableDimensions("df") }
    manager.showEvalExpressionPanel("df", true)
    manager.showErrorMessage(panel, "boom")
    assertEquals(listOf("df.head()", "a wide value", true, 1), listOf(table.expression.text, table.table.getValueAt(0, 1), table.evalExpressionPanel.isVisible, panel.mainPanel.componentCount))
    val widths = table.table.columnModel.columns.toList().map { it.preferredWidth }
    // Fitting makes column b, which holds the longer value, more than 9 pixels wider than column
    // a.
    assertTrue(widths[1] > widths[0] + 9)
    val data = DSTableDataManager.getInstance(project).data
    assertSame(viewer, data["df"])
    assertSame(panel, manager.removeTableContent("df"))
    // Removal drops the tab and the data entry, and it also empties the viewer's rows.
    assertEquals(listOf(0, 0, 0), listOf(tabs().size, data.size, viewer.rows.size))
  }

  @Test
  fun `a second update reuses the tab and dispose removes every table`() {
    manager.updateData("df", "df", viewer, panel)
    flush()
    val tab = tabs()["df"]
    manager.updateData("df", "df[1:]", viewer, DSPanelInfo(JPanel()))
    manager.updateData("s", "s", viewer, panel)
    flush()
    // Same Pair instance: the tab is reused, and only its expression changes.
    assertSame(tab, tabs()["df"])
    assertEquals("df[1:]", table("df").expression.text)
    manager.dispose()
    assertTrue(tabs().isEmpty())
  }

  @Test
  fun `an unknown id removes nothing and a new id needs a main panel`() {
    assertNull(manager.removeTableContent("x"))
    var error: Throwable? = null
    // The failure happens on the Swing thread, so it reaches the default uncaught-exception
    // handler rather than this thread.
    Thread.setDefaultUncaughtExceptionHandler { _, e -> error = e }
    manager.showExpression("x", "x")
    flush()
    Thread.setDefaultUncaughtExceptionHandler(null)
    assertEquals("The main panel for the new content is null", (error as DSTableDataException).message)
  }
}
