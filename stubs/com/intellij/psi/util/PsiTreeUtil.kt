/* Stand-in for the host IDE platform's PSI tree walks. */
package com.intellij.psi.util

import com.intellij.psi.PsiElement

object PsiTreeUtil {
  fun <T : PsiElement> getParentOfType(element: PsiElement, cls: Class<T>) = generateSequence(element.parent) { it.parent }.filterIsInstance(cls).firstOrNull()
}
