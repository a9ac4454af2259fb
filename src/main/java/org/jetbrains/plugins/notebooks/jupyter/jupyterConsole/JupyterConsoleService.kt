/* A notebook's Jupyter console: an in-memory file mapped to the notebook. */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole

import com.intellij.openapi.vfs.VirtualFile

class JupyterConsoleService {
  private val notebooks = mutableMapOf<VirtualFile, VirtualFile>()

  fun createConsoleFile(notebook: VirtualFile) = VirtualFile("${notebook.path}.console").also { notebooks[it] = notebook }

  fun getRealVirtualFileByConsoleFile(file: VirtualFile) = notebooks[file]
}
