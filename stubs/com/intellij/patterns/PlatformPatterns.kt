/* Stand-in for the host IDE platform's element patterns (unchecked). */
package com.intellij.patterns

object PlatformPatterns {
  fun psiElement() = this
}
