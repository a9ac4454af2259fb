/*
 * Example host command for the SSH interpreter wizard: checks the login to an SSH server as the
 * wizard does and prints each step it shows.
 */
package com.intellij.host

import com.intellij.openapi.application.ModalityState
import com.jetbrains.python.remote.sdk.add.wizard.*
import javax.swing.JLabel

fun registerWizardCommands() {
  ExampleHost.command("ssh-connect", "ssh-connect USER@HOST:PORT PASSWORD [retry]: checks the login as the SSH interpreter wizard does") { args ->
    val wizard = CreateSshInterpreterWizard()
    val shown = { state: CreateSshInterpreterWizardState -> println("${state.javaClass.simpleName}: ${(state.getForm() as JLabel).text}") }
    val previous = object : CreateSshInterpreterWizardState() { override fun getForm() = JLabel("New SSH server") }
    val data = NewDeploymentServerData(sshCredentials(args[0], args[1]))
    val connecting = ConnectingToSshServerState(wizard, ExampleHost.project, null, ModalityState.NON_MODAL, previous, data, emptyList(), args.getOrNull(2) != "retry", true)
    wizard.onStateChanged(connecting)
    ExampleHost.show("Add SSH interpreter", wizard)
    shown(connecting)
    connecting.getConnectionThread().join(30000)
    ExampleHost.flushEventQueue()
    shown(wizard.state)
  }
}
