/*
 * Form shown while the wizard checks the login to an SSH server.
 */
package com.jetbrains.python.remote.sdk.add.wizard.ui

import javax.swing.JLabel

class ConnectingToSshServerForm(username: String, host: String, port: Int) : JLabel("Connecting to $username@$host:$port...")
