/*
 * Stand-in for the host IDE platform's languages: a language, and the base language it is a
 * dialect of.
 */
package com.intellij.lang

open class Language(val id: String, val baseLanguage: Language? = null) {
  fun isKindOf(another: Language): Boolean = this == another || baseLanguage?.isKindOf(another) == true

  override fun toString() = id
}
