/*
 * The kernel session of an editor's notebook, where its tables read their data.
 */
package org.jetbrains.plugins.notebooks.jupyter.tables.newapi

import com.intellij.openapi.editor.Editor
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService

fun Editor.getSession() = virtualFile?.let { JupyterRuntimeService.getInstance(project!!).getSession(it) }
