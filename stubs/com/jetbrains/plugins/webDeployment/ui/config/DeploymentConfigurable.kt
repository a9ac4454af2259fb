/*
 * Stand-in for the host IDE platform's Deployment settings page.
 */
package com.jetbrains.plugins.webDeployment.ui.config

class DeploymentConfigurable
