/*
 * Stand-in for the host IDE platform's WSL path browser: a file chooser on the distribution's
 * root that puts the chosen file's path in the distribution in the field.
 */
package com.intellij.execution.wsl.ui

import com.intellij.execution.wsl.WSLDistribution
import java.awt.Component
import javax.swing.JFileChooser
import javax.swing.JTextField

class WslPathBrowser(private val field: JTextField) {
  fun browsePath(distribution: WSLDistribution, parent: Component, foldersOnly: Boolean) {
    val chooser = JFileChooser(distribution.getWindowsPath(field.text))
    if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) distribution.getWslPath(chooser.selectedFile.path)?.let { field.text = it }
  }
}
