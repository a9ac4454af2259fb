/*
 * Runs JupyterCellExecutionManager against one real jupyter-server, which the companion starts
 * before all tests and closes after them. Each test writes a notebook into the server root, opens
 * it and executes its cells through the manager. It then polls the notebook model and the progress
 * statuses until the expected state appears. run sets editor, which the model and output helpers
 * read, so run must be called before them.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.jupyter.JupyterInlayProgressStatusManager
import org.jetbrains.plugins.notebooks.jupyter.JupyterTestServer
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.editor.cellIndex
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

class JupyterCellExecutionManagerTest {
  companion object {
    lateinit var server: JupyterTestServer
    @BeforeAll @JvmStatic fun start() { server = JupyterTestServer() }
    @AfterAll @JvmStatic fun stop() = server.close()
  }

  /**
   * JUnit creates a new test instance for each test method by default, so each test gets its own
   * project, manager and status map.
   */
  private val project = Project(null)
  private val manager = JupyterCellExecutionManager.getInstance(project)
  private val statuses = project.getService(JupyterInlayProgressStatusManager::class.java).statuses
  private lateinit var editor: Editor

  /** Runs the cells of a new notebook */
  private fun run(vararg sources: String, onError: (Exception) -> Unit = {}): List<JupyterPsiCell> {
    // The name comes from the vararg array's identity hash, not from its contents, so repeated
    // calls open separate files.
    val file = File(server.root, "${sources.hashCode()}.ipynb")
    // Sources go into the JSON unescaped, so they must not contain double quotes, backslashes or
    // newlines.
    file.writeText("""{"cells": [${sources.joinToString { """{"cell_type": "code", "source": "$it"}""" }}]}""")
    editor = FileEditorManager.getInstance(project).openFile(LocalFileSystem.getInstance().findFileByPath(file.path)!!)
    return sources.indices.map { editor.virtualFile!!.getJupyterPsiCell(project, it)!!.also { manager.execute(it, onError) } }
  }

  private val JupyterPsiCell.model get() = editor.virtualFile!!.notebook.cells[cellIndex]
  /**
   * Needs exactly one output, read as stream text or else as an execute_result's text/plain. Any
   * other count makes single() throw, which await treats as not yet done.
   */
  private val JupyterPsiCell.output get() = model.outputs!!.single().let { it["text"] ?: it["data"]["text/plain"] }.asText()

  private fun await(done: () -> Boolean) {
    // Polls up to 600 times, 100 ms apart, for about a minute; a check that throws counts as
    // false.
    repeat(600) { if (runCatching(done).getOrDefault(false)) return else Thread.sleep(100) }
    fail<Unit>("Timeout")
  }

  @Test
  fun `queued cells run in order`() {
    val cells = run("x = 21", "print(x * 2)", "x * 2")
    await { statuses[cells[2].pointer] == "OK" && cells[2].output == "42" && cells[1].output == "42\n" }
    // The trailing null is cell 0's outputs, since an assignment prints nothing.
    assertEquals(listOf(1, 2, 3, null), cells.map { it.model.executionCount } + cells[0].model.outputs)
  }

  @Test
  fun `clear_output with wait keeps output until the next`() {
    // clear_output(1) passes wait=True, so the clear takes effect only when later output arrives.
    // Cell 0 therefore keeps 'a', and cell 1 ends with only 'b'.
    val cells = run("from IPython.display import *; print('a'); clear_output(1)", "print('a'); clear_output(1); print('b')")
    await { cells[1].output == "b\n" }
    assertEquals("a\n", cells[0].output)
  }

  @Test
  fun `an error cell gets its error, an aborted one no count`() {
    // The sleep keeps cell 1 queued when cell 0 fails, so cell 1 is aborted and never gets an
    // execution count.
    val cells = run("import time; time.sleep(1); 1/0", "1")
    await { statuses[cells[1].pointer] == "ABORTED" && cells[0].model.outputs != null }
    assertEquals(listOf("ZeroDivisionError", 1, null), listOf(cells[0].model.outputs!!.single()["ename"].asText()) + cells.map { it.model.executionCount })
  }

  @Test
  fun `a deleted kernel is restarted with a warning`() {
    val cell = run("import os; os.getpid()")[0]
    await { cell.output.isNotEmpty() }
    val pid = cell.output
    // Deletes the kernel through the server's REST API, so the next run must use a new kernel,
    // which shows up as a different pid.
    JupyterRuntimeService.getInstance(project).getSession(editor.virtualFile!!)!!.run { jupyterServer.request("DELETE", kernelClient.path) }
    manager.execute(cell)
    await { cell.output != pid }
    val notification = project.notifications.single()
    assertEquals("WARNING", "${notification.type}")
    assertTrue(server.url.substringBefore('?') in notification.content && "Example Host" in notification.content)
  }

  @Test
  fun `a failure reaches onError, resets progress, drops the rest`() {
    val errors = CopyOnWriteArrayList<Exception>()
    // Points the server URL at a port held by a bare socket that never answers HTTP; the socket is
    // closed when use ends.
    ServerSocket(0).use {
      System.setProperty("jupyter.server.url", "http://127.0.0.1:${it.localPort}/")
      run("1", "2") { errors += it }
      assertEquals(2, statuses.size)
    }
    await { errors.isNotEmpty() }
    Thread.sleep(1000)
    // Exactly one error reaches onError, not one per cell, and no statuses are left: the failure
    // dropped the queued cell and reset progress.
    assertEquals(listOf(1, 0), listOf(errors.size, statuses.size))
    System.setProperty("jupyter.server.url", server.url)
  }

  @Test
  fun `a table output holds finished back until loaded, a kernel message gets its reply`() {
    val finished = CopyOnWriteArrayList<Int>()
    manager.addCellExecutionListener(object : JupyterCellExecutionListener { override fun executionFinished(cell: JupyterPsiCell) { finished += cell.cellIndex } })
    val cell = run("from IPython.display import *; display({'application/vnd.dataresource+json': {}}, raw=True)")[0]
    await { statuses[cell.pointer] == "OK" }
    // On the Swing thread, the cell is already OK yet not finished. Only notifyAsyncOutputLoaded
    // lets executionFinished fire for index 0.
    SwingUtilities.invokeAndWait { assertEquals(listOf<Int>(), finished); manager.notifyAsyncOutputLoaded(cell) }
    val session = JupyterRuntimeService.getInstance(project).getSession(editor.virtualFile!!)!!
    val reply = CompletableFuture<JupyterMessage>()
    val id = manager.sendMessageToKernel(session, JupyterMessage.create("kernel_info_request", session.sessionId, mapOf()),
                                         object : JupyterExecutionCallback { override fun onReply(message: JupyterMessage) { reply.complete(message) } })
    // The reply's parent header must carry the id that sendMessageToKernel returned.
    assertEquals(listOf(0, id), finished + reply.get(30, TimeUnit.SECONDS).parentHeader!!.messageId)
  }
}
