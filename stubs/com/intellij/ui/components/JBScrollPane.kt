/*
 * Stand-in for the host IDE platform's scroll pane: a plain Swing one.
 */
package com.intellij.ui.components

import java.awt.Component
import javax.swing.JScrollPane

class JBScrollPane(view: Component) : JScrollPane(view)
