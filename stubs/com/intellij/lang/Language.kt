/* Stand-in for the host IDE platform's languages: a language, a dialect of its base language. */
package com.intellij.lang

open class Language(val id: String, val baseLanguage: Language? = null) {
  fun isKindOf(another: Language): Boolean = this == another || baseLanguage?.isKindOf(another) == true
}
