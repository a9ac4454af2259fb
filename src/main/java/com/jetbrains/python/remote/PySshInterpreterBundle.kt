/*
 * Texts of the SSH interpreter support, from messages/PySshInterpreterBundle.properties.
 */
package com.jetbrains.python.remote

import com.intellij.DynamicBundle

object PySshInterpreterBundle : DynamicBundle("messages.PySshInterpreterBundle")
