/*
 * Checks completion in notebooks and in Jupyter consoles against a single kernel; PER_CLASS makes
 * the server, the project and notebook a exist once for all tests. Before all tests, 'import os'
 * runs in notebook a's kernel, so only notebook a has a session. Every notebook's second cell ends
 * in the prefix os.pa. complete keeps just the os.path, os.pathsep and os.pack items, each shown
 * as its lookup string, type text and RUNTIME_COMPLETION mark.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.codeInsight.completion.complete
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterTestServer
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterRuntimeCompletionContributor.Companion.RUNTIME_COMPLETION
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.JupyterConsoleService
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect
import org.jetbrains.plugins.notebooks.jupyter.variables.JupyterVarsCommandExecutor
import org.jetbrains.plugins.notebooks.jupyter.variables.findAnyCell
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.assertEquals
import java.io.File

/** One kernel: the notebook contributor turns Jedi off in the first kernel it asks only */
@Timeout(120)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class JupyterRuntimeCompletionTest {
  private val server = JupyterTestServer()
  private val project = Project(null)
  /**
   * This is a JSON string literal whose \n escape splits the source into two lines, the second
   * being the prefix os.pa. The words os.pathsep and os.pack feed word completion.
   */
  private val words = "\"os.pathsep; os.pack\\nos.pa\""
  /**
   * Declared after server and project, because open uses both while the instance is being
   * constructed.
   */
  private val notebook = open("a", "import os")

  @AfterAll fun stop() = server.close()

  private fun open(name: String, cell0: String): Editor {
    val file = File(server.root, "$name.ipynb").apply { writeText("""{"cells": [{"cell_type": "code", "source": "$cell0"}, {"cell_type": "code", "source": $words}]}""") }
    return open(LocalFileSystem.getInstance().findFileByPath(file.path)!!)
  }

  private fun open(file: VirtualFile) = FileEditorManager.getInstance(project).openFile(file)

  /** Lookup strings with type text and kernel mark, of the kernel's os.path… and the words */
  private fun complete(editor: Editor) = complete(editor.apply { caretModel.moveToOffset(document.textLength) }, JupyterPyDialect)
    .map { it.lookupElement }.filter { it.lookupString.matches(Regex("os.pa(th|thsep|ck)")) }
    .map { "$it ${it.getUserData(RUNTIME_COMPLETION)}" }

  @BeforeAll @Timeout(60) fun run() = JupyterVarsCommandExecutor.getInstance(project).executeCommands(project, listOf("import os"), findAnyCell(notebook.virtualFile!!, project))

  /**
   * os.pathsep, offered by both the kernel and the words, appears only once and carries the
   * kernel's type text. The empty type text of word items produces the double space.
   */
  @Test
  fun `a notebook gets the kernel's qualified matches, and words the kernel also offers once, with its type text`() =
    assertEquals(listOf("os.path Jupyter Runtime true", "os.pathsep Jupyter Runtime true", "os.pack  null"), complete(notebook))

  @Test
  fun `a notebook without a session gets only the word completion`() =
    assertEquals(listOf("os.pathsep  null", "os.pack  null"), complete(open("b", "")))

  @Test
  fun `a notebook's console gets the kernel's matches, an unmapped console not`() {
    val console = open(service<JupyterConsoleService>().createConsoleFile(notebook.virtualFile!!)).apply { document.insertString(0, "os.pa") }
    assertEquals(listOf("os.path Jupyter Runtime true", "os.pathsep Jupyter Runtime true"), complete(console))
    // A console file not created for a notebook gets nothing, since os.pa is its only word and the
    // prefix itself is excluded.
    assertEquals(listOf<String>(), complete(open(VirtualFile("console")).apply { document.insertString(0, "os.pa") }))
  }
}
