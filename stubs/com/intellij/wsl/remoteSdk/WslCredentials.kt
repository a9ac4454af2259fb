/*
 * Stand-in for the host IDE platform's WSL credentials: a distribution, edited as a choice among
 * the installed ones.
 */
package com.intellij.wsl.remoteSdk

import com.intellij.execution.wsl.WSLDistribution
import com.intellij.execution.wsl.WslDistributionManager
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JPanel

class WSLCredentialsHolder(var distribution: WSLDistribution? = null)

object WSLCredentialsType {
  fun createCredentials() = WSLCredentialsHolder()
  fun getInstance() = this
}

class WSLCredentialsEditor {
  private val distributions = JComboBox(WslDistributionManager.cachedInstalledDistributions.orEmpty().toTypedArray())
  private val panel = JPanel().apply { add(JLabel("Linux distribution:")); add(distributions) }

  fun getMainPanel() = panel
  fun getWslDistribution() = distributions.selectedItem as WSLDistribution?
  fun init(credentials: WSLCredentialsHolder) = distributions.setSelectedItem(credentials.distribution)
  fun saveCredentials(credentials: WSLCredentialsHolder) { credentials.distribution = getWslDistribution() }
}
