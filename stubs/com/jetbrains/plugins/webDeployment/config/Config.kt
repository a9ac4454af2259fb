/*
 * Stand-in for the host IDE platform's deployment settings: the project's servers and its
 * automatic upload setting.
 */
package com.jetbrains.plugins.webDeployment.config

import com.intellij.openapi.project.Project

class FileTransferConfig(private val host: String) {
  fun getHost() = host
}

class WebServerConfig(val id: String, val name: String, host: String) {
  private val fileTransferConfig = FileTransferConfig(host)
  fun getFileTransferConfig() = fileTransferConfig
}

class GroupedServersConfigManager {
  val servers = mutableListOf<WebServerConfig>()
  fun getFlattenedServers(): List<WebServerConfig> = servers

  companion object {
    fun getInstance(project: Project) = project.getService(GroupedServersConfigManager::class.java)
  }
}

class PublishConfig {
  var isAutoUpload = false

  companion object {
    fun getInstance(project: Project) = project.getService(PublishConfig::class.java)
  }
}
