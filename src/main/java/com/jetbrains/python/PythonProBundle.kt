/*
 * Texts of the Python remote interpreter support, from messages/PythonProBundle.properties.
 */
package com.jetbrains.python

import com.intellij.DynamicBundle

object PythonProBundle : DynamicBundle("messages.PythonProBundle")
