/*
 * Stand-in for the host IDE platform's SSH Configurations settings page.
 */
package com.intellij.ssh.ui.unified

class SshConfigConfigurable {
  class Main
}
