/*
 * Whether a notebook is being debugged.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebuggerManager
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

/**
 * True when any debug session of the project has this file as its file.
 */
fun isUnderDebugger(project: Project, file: VirtualFile) = project.service<XDebuggerManager>().debugSessions.any { it.file == file }

/**
 * Goes by the cell's file, so any cell of a notebook under the debugger gives true.
 */
fun isUnderDebugger(project: Project, cell: JupyterPsiCell) = isUnderDebugger(project, cell.containingFile.virtualFile)
