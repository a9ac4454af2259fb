/*
 * The wizard that adds an SSH interpreter: holds the current step and shows its form.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import java.awt.BorderLayout
import javax.swing.JPanel

class CreateSshInterpreterWizard : JPanel(BorderLayout()), InternalStateListener {
  lateinit var state: CreateSshInterpreterWizardState

  override fun onStateChanged(state: CreateSshInterpreterWizardState) {
    this.state = state
    removeAll()
    add(state.getForm())
    revalidate()
    repaint()
  }
}
