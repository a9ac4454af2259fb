/*
 * Stand-in for the host IDE platform's dialog helpers: message panes and validation errors.
 */
package com.intellij.openapi.ui

import javax.swing.JTextPane

object Messages {
  fun configureMessagePaneUi(pane: JTextPane, message: String) = pane.apply { text = message; isEditable = false }
}

class ValidationInfo(val message: String)
