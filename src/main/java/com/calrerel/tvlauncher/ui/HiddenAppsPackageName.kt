/*
 * Singleton function that returns an installed app's package name.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.InstalledApp

private object HiddenAppsPackageName : (InstalledApp) -> String {
    override fun invoke(app: InstalledApp): String = app.packageName
}
