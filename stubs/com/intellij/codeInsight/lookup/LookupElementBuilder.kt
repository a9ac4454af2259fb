/* Stand-in for the host IDE platform's lookup elements. */
package com.intellij.codeInsight.lookup

import com.intellij.openapi.util.UserDataHolderBase

class LookupElementBuilder(val lookupString: String) : UserDataHolderBase() {
  var typeText = ""

  fun withTypeText(text: String) = apply { typeText = text }

  override fun toString() = "$lookupString $typeText"

  companion object {
    /**
     * Drops the psi argument, which the platform keeps as the lookup object.
     */
    fun create(psi: Any?, lookupString: String) = LookupElementBuilder(lookupString)
  }
}
