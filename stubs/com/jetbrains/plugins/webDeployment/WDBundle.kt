/*
 * Stand-in for the host IDE platform's deployment texts, with {0}-style parameters.
 */
package com.jetbrains.plugins.webDeployment

import java.text.MessageFormat

object WDBundle {
  private val texts = mapOf(
    "deployment.configuration.message" to "Deployment configuration for {0} was created",
    "ssh.configuration.message" to "SSH configuration for {0} was created",
    "ssh.configuration.action.text" to "Open SSH settings",
  )

  fun message(key: String, vararg params: Any?): String = MessageFormat.format(texts.getValue(key), *params)
}
