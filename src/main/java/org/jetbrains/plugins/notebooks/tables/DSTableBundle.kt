/*
 * Texts of the data tables, from messages/DSTableBundle.properties.
 */
package org.jetbrains.plugins.notebooks.tables

import com.intellij.DynamicBundle

object DSTableBundle : DynamicBundle("messages.DSTableBundle")
