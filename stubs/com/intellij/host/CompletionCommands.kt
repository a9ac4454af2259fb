/* Example host commands: completion at the caret, a notebook's console. */
package com.intellij.host

import com.intellij.codeInsight.completion.complete
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.JupyterConsoleService
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect

fun registerCompletionCommands() {
  ExampleHost.command("complete", "complete: completes at the caret") { complete(editor, JupyterPyDialect).forEach { println(it.lookupElement) } }
  ExampleHost.command("jupyter-console", "jupyter-console: opens the notebook's Jupyter console") {
    editor = FileEditorManager.getInstance(ExampleHost.project).openFile(service<JupyterConsoleService>().createConsoleFile(editor.virtualFile!!))
  }
}
