/*
 * Stand-in for the host IDE platform: marks a notification whose content is shown in full.
 */
package com.intellij.notification.impl

interface NotificationFullContent
