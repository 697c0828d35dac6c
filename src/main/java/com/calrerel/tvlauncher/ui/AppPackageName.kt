/*
 * Holds a property reference that reads an app's package name as a String.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.InstalledApp

private val appPackageName: (InstalledApp) -> String = InstalledApp::packageName
