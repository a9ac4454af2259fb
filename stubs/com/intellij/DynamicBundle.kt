/*
 * Stand-in for the host IDE platform's message bundles: texts from a properties file on the class
 * path, with {0}-style parameters.
 */
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(private val path: String) {
  fun message(key: String, vararg params: Any?): String =
    MessageFormat.format(ResourceBundle.getBundle(path).getString(key), *params)
}
