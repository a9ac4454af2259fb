/*
 * Stand-in for the host IDE platform's run targets.
 */
package com.intellij.execution.target

abstract class TargetEnvironmentConfiguration

interface TargetEnvironmentRequest

class TargetEnvironment
