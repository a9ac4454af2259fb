/*
 * Texts of the Jupyter notebook support, from messages/JupyterBundle.properties.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.DynamicBundle

object JupyterBundle : DynamicBundle("messages.JupyterBundle")
