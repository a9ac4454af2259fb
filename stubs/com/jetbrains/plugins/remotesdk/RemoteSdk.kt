/*
 * Stand-in for the host IDE platform's remote SDK support: turns off a project's automatic upload.
 */
package com.jetbrains.plugins.remotesdk

import com.intellij.openapi.project.Project
import com.jetbrains.plugins.webDeployment.config.PublishConfig

fun disableAutoUploadChanges(project: Project, config: PublishConfig) {
  config.isAutoUpload = false
}
