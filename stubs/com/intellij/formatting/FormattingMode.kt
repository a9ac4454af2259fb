/* Stand-in for the host IDE platform's formatting modes. */
package com.intellij.formatting

enum class FormattingMode { ADJUST_INDENT_ON_ENTER }
