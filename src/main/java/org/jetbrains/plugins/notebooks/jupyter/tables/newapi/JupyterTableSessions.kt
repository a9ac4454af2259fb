/*
 * The kernel session of an editor's notebook, for its tables.
 */
package org.jetbrains.plugins.notebooks.jupyter.tables.newapi

import com.intellij.openapi.editor.Editor
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService

fun Editor.getSession() = virtualFile?.let { JupyterRuntimeService.getInstance(project!!).getSession(it) }
