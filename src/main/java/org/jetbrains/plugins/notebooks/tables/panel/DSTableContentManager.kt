/*
 * Keeps one table Content per DataId, paired with the DSPanelInfo whose main panel hosts it.
 * Callers use it to show expressions, push data, resize and remove these tables. Tables are
 * created lazily by getContent, which updateData and showExpression run on the event dispatch
 * thread through invokeLater. Each table is stored on its Content under DS_TABLE_KEY, and later
 * calls reach it through that key.
 */
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.content.Content
import java.awt.BorderLayout
import java.util.concurrent.ConcurrentHashMap
import javax.swing.BorderFactory
import javax.swing.JPanel
import javax.swing.JTextArea
import org.jetbrains.annotations.NonNls
import org.jetbrains.plugins.notebooks.tables.DSTableDataException
import org.jetbrains.plugins.notebooks.tables.DSTableDataManager
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.api.DSPanelInfo
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer

internal class DSTableContentManager(private val project: Project) : Disposable {
  /**
   * Maps each id to its Content and the panel info it was added to. Every method reads and writes
   * this map, so one id never gets two tabs.
   */
  private var contents = ConcurrentHashMap<DataId, Pair<Content, DSPanelInfo?>?>()

  private fun initContent(dataId: DataId, @NlsContexts.TabTitle title: String, panelInfo: DSPanelInfo?): Content {
    val table = DSTableProvider.createTable(project, dataId, panelInfo)
    val content = createContent(title, table.component, table.disposable)
    // Stored here so that the public methods can find the table from the Content alone.
    content.putUserData(DS_TABLE_KEY, table)
    table.addDataProvider { id ->
      when {
        DS_TABLE_DATA_KEY.`is`(id) -> table
        else -> null
      }
    }
    return content
  }

  private fun getContent(dataId: DataId, @NlsContexts.TabTitle commandText: String, panelInfo: DSPanelInfo?): Content {
    // The also block runs only when initContent built a new Content, so an existing tab is reused
    // and its original panel info is kept.
    val content = contents[dataId]?.first ?: initContent(dataId, commandText, panelInfo).also {
      val mainPanel = panelInfo?.mainPanel ?: run { Disposer.dispose(it); throw DSTableDataException("The main panel for the new content is null") }
      // In headless runs the component is not attached, but the Content is still recorded.
      if (!ApplicationManager.getApplication().isHeadlessEnvironment) {
        mainPanel.add(it.component)
      }
      contents[dataId] = Pair(it, panelInfo)
    }
    return content
  }

  fun showExpression(dataId: DataId, @NlsSafe commandText: String) {
    ApplicationManager.getApplication().invokeLater {
      val content = getContent(dataId, commandText, null)
      content.getUserData(DS_TABLE_KEY)?.let { it.showExpression(commandText) }
    }
  }

  fun showErrorMessage(panelInfo: DSPanelInfo, @NonNls message: String) {
    val panel = JPanel(BorderLayout()).also { it.background = EditorColorsManager.getInstance().globalScheme.defaultBackground }
    val textArea = JTextArea(message)
    textArea.isOpaque = false
    textArea.isEditable = false
    textArea.font = EditorColorsManager.getInstance().globalScheme.getFont(EditorFontType.PLAIN)

    panel.add(textArea, BorderLayout.WEST)

    val scrollPane = JBScrollPane(panel)
    scrollPane.border = BorderFactory.createEmptyBorder()
    panelInfo.mainPanel.add(scrollPane)
  }

  fun updateData(dataId: DataId, @NlsSafe commandText: String, viewer: DSTableViewer, panelInfo: DSPanelInfo? = null) {
    ApplicationManager.getApplication().invokeLater {
      val content = getContent(dataId, commandText, panelInfo)
      // The viewer is tied to the Content's lifetime, so disposing the tab also releases the
      // viewer.
      viewer.registerDisposable(content)
      content.getUserData(DS_TABLE_KEY)?.let { it.updateData(commandText, viewer) }
    }
  }

  fun removeTableContent(dataId: DataId): DSPanelInfo? {
    val content = contents[dataId]?.first
    val panel = contents[dataId]?.second
    // Detaching needs both the Content and the panel that holds it. If either is missing, nothing
    // is removed, and the returned panel info may be null.
    if (content != null && panel != null) {
      panel.mainPanel.remove(content.component)
      contentRemoved(dataId)
    }

    return panel
  }

  fun contentRemoved(dataId: DataId) {
    DSTableDataManager.getInstance(project).removeData(dataId)

    // The project's stored data is dropped first, then the entry leaves the map and the Content is
    // disposed. An unknown id only triggers the data removal.
    contents.remove(dataId)?.let { Disposer.dispose(it.first) }
  }

  fun adjustTableDimensions(dataId: DataId) {
    ApplicationManager.getApplication().assertIsDispatchThread()
    val content = contents[dataId]?.first ?: return
    content.getUserData(DS_TABLE_KEY)?.let { it.adjustTableDimensions() }
  }

  fun showEvalExpressionPanel(dataId: DataId, enable: Boolean) {
    val content = contents[dataId]?.first ?: return
    content.getUserData(DS_TABLE_KEY)?.let { it.showEvalExpressionPanel(enable) }
  }

  override fun dispose() {
    // The keys are copied into a list first, because contentRemoved deletes entries from the map
    // during the loop.
    for (key in contents.keys().toList()) {
      contentRemoved(key)
    }
    contents = ConcurrentHashMap()
  }

  companion object {
    fun getInstance(project: Project): DSTableContentManager = project.getService(DSTableContentManager::class.java)
  }
}
