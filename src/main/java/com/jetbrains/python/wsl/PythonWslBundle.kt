/*
 * Texts of the WSL interpreter support, from messages/PythonWslBundle.properties.
 */
package com.jetbrains.python.wsl

import com.intellij.DynamicBundle

object PythonWslBundle : DynamicBundle("messages.PythonWslBundle")
