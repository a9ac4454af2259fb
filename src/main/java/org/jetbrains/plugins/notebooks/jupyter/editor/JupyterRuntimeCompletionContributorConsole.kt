/*
 * Reuses the kernel completion for Jupyter console files by mapping each console file to its real
 * notebook file through the console service; a null mapping skips kernel completion.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.JupyterConsoleService

class JupyterRuntimeCompletionContributorConsole : JupyterRuntimeCompletionContributor() {

  override fun getVirtualFile(psiFile: PsiFile): VirtualFile? {
    return service<JupyterConsoleService>().getRealVirtualFileByConsoleFile(psiFile.virtualFile)
  }
}
