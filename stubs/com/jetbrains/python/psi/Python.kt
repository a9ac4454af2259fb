/* Stand-in for the host IDE platform's Python PSI: a statement is a line, a dotted name a reference. */
package com.jetbrains.python.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

open class PyElement(override val parent: PsiElement, offset: Int, text: String) : PsiElement(parent, offset, text)

class PyStatement(parent: PsiElement, offset: Int, text: String) : PyElement(parent, offset, text)

class PyReferenceExpression(parent: PsiElement, offset: Int, text: String) : PyElement(parent, offset, text) {
  val qualifier get() = if ('.' in text) PyReferenceExpression(parent, textOffset, text.substringBeforeLast('.')) else null
}

object PyUtil {
  fun findElementAtOffset(file: PsiFile, offset: Int): PyElement? {
    val start = file.text.lastIndexOf('\n', offset - 1) + 1
    val line = PyStatement(file, start, file.text.substring(start).substringBefore('\n'))
    val name = Regex("\\w+(\\.\\w+)*").findAll(line.text).firstOrNull { offset - start in it.range }
    // Gives an element with empty text, whose parent is the name or line at the offset, not a leaf
    // token with its own text as in the platform's PSI.
    return PyElement(name?.let { PyReferenceExpression(line, start + it.range.first, it.value) } ?: line, offset, "")
  }
}
