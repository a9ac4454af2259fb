/*
 * Stand-in for the host IDE platform's debugger: a project's debug sessions, each of a file.
 */
package com.intellij.xdebugger

import com.intellij.openapi.vfs.VirtualFile

class XDebugSession(val file: VirtualFile)

class XDebuggerManager {
  val debugSessions = mutableListOf<XDebugSession>()
}
