package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.notification.NotificationType
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.editor.getIntervalPointer
import org.jetbrains.plugins.notebooks.jupyter.JupyterInlayProgressStatusManager
import org.jetbrains.plugins.notebooks.jupyter.JupyterTestServer
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionStatus.ABORTED
import org.jetbrains.plugins.notebooks.jupyter.editor.cellIndex
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.variables.common.JupyterVarsToolWindowManager
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList

class JupyterCellExecutionManagerTest {
  companion object {
    lateinit var server: JupyterTestServer
    @BeforeAll @JvmStatic fun start() { server = JupyterTestServer() }
    @AfterAll @JvmStatic fun stop() = server.close()
  }

  private val project = Project(server.root.path)
  private val manager = JupyterCellExecutionManager.getInstance(project)
  private val statuses = project.service<JupyterInlayProgressStatusManager>().statuses

  @AfterEach fun close() = project.dispose()

  /** Opens a new notebook of code cells and runs them */
  private fun run(vararg sources: String, onError: (Exception) -> Unit = {}): List<JupyterPsiCell> {
    val file = File(server.root, "${sources.hashCode()}.ipynb")
    file.writeText("""{"cells": [${sources.joinToString { """{"cell_type": "code", "source": "$it"}""" }}]}""")
    val vFile = LocalFileSystem.getInstance().findFileByIoFile(file)!!
    FileEditorManager.getInstance(project).openFile(vFile)
    return sources.indices.map { vFile.getJupyterPsiCell(project, it)!!.also { cell -> manager.execute(cell, onError) } }
  }

  private val JupyterPsiCell.model get() = containingFile.virtualFile.notebook.cells[cellIndex]
  private val JupyterPsiCell.output get() = model.outputs!!.single().let { it["text"] ?: it["data"]["text/plain"] }.asText()
  private val JupyterPsiCell.status get() = statuses[FileEditorManager.getInstance(project).getEditors(containingFile.virtualFile)[0].getIntervalPointer(cellIndex)]

  private fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 60_000
    while (!runCatching(condition).getOrDefault(false)) check(System.currentTimeMillis() < end).also { Thread.sleep(100) }
  }

  @Test
  fun `queued cells run one at a time in order`() {
    val cells = run("x = 21", "print(x * 2)", "x * 2", "len?")
    await { cells[3].status == JupyterExecutionStatus.OK && cells[2].output == "42" && cells[1].output == "42\n" }
    assertEquals(listOf(1, 2, 3, 4), cells.map { it.model.executionCount })
    assertNull(cells[0].model.outputs)
    assertTrue("Return the number of items" in JupyterVarsToolWindowManager.getInstance(project).introspectionInfo!!)
  }

  @Test
  fun `clear_output with wait keeps the old output until the next replaces it`() {
    val cells = run("from IPython.display import clear_output; print('a'); clear_output(wait=True)",
                    "print('a'); clear_output(wait=True); print('b')")
    await { cells[1].output == "b\n" }
    assertEquals("a\n", cells[0].output)
  }

  @Test
  fun `an error cell gets its error and count, an aborted one no count`() {
    val cells = run("import time; time.sleep(1); 1/0", "x = 1")
    await { cells[1].status == ABORTED && cells[0].model.outputs != null }
    val error = cells[0].model.outputs!!.single()
    assertEquals(listOf("error", "ZeroDivisionError", "division by zero"), listOf("output_type", "ename", "evalue").map { error[it].asText() })
    assertTrue(error["traceback"].size() > 0)
    assertEquals(listOf(1, null), cells.map { it.model.executionCount })
  }

  @Test
  fun `a deleted kernel is restarted with a warning and the code sent again`() {
    val cell = run("x = 1")[0]
    await { cell.model.executionCount == 1 }
    val session = JupyterRuntimeService.getInstance(project).getSession(cell.containingFile.virtualFile)!!
    session.jupyterServer.request("DELETE", "api/kernels/${session.kernelClient.kernelId}")
    manager.execute(cell)
    await { project.notifications.isNotEmpty() && cell.status == JupyterExecutionStatus.OK }
    assertEquals(1, cell.model.executionCount)
    val notification = project.notifications.single()
    assertEquals(NotificationType.WARNING, notification.type)
    assertTrue("http://127.0.0.1:${server.port}/" in notification.content && "Example Host" in notification.content)
  }

  @Test
  fun `a failure reaches onError, resets the progress and drops the queue`() {
    val errors = CopyOnWriteArrayList<Exception>()
    ServerSocket(0).use {
      // Requests wait in the socket's backlog unanswered until it closes
      System.setProperty("jupyter.server.url", "http://127.0.0.1:${it.localPort}/?token=t")
      run("1", "2") { e -> errors += e }
      assertEquals(2, statuses.size)
    }
    await { errors.isNotEmpty() }
    Thread.sleep(1000)
    assertEquals(1, errors.size)
    assertTrue(statuses.isEmpty())
    System.setProperty("jupyter.server.url", server.url)
  }
}
