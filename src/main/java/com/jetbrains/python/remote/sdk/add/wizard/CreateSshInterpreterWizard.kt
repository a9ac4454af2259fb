/*
 * The wizard that adds an SSH interpreter: holds the current step and, with a display, shows its
 * form.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.host.ExampleHost

class CreateSshInterpreterWizard : InternalStateListener {
  lateinit var state: CreateSshInterpreterWizardState

  override fun onStateChanged(state: CreateSshInterpreterWizardState) {
    this.state = state
    ExampleHost.show("Add SSH interpreter", state.getForm())
  }
}
