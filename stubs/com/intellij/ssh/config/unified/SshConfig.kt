/*
 * Stand-in for the host IDE platform's stored SSH configuration.
 */
package com.intellij.ssh.config.unified

class SshConfig(val host: String)
