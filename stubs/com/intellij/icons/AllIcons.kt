/*
 * Stand-in for the host IDE platform's icons: blank ones.
 */
package com.intellij.icons

import java.awt.image.BufferedImage
import javax.swing.ImageIcon

object AllIcons {
  object RunConfigurations {
    val Wsl = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
  }
}
