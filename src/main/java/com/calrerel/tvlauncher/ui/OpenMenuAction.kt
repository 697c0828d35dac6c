/*
 * Binds one app to openMenu, giving a no-argument action that opens that app's menu.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.InstalledApp

internal class OpenMenuAction(
    private val openMenu: (InstalledApp) -> Unit,
    private val app: InstalledApp,
) : () -> Unit {
    override operator fun invoke() {
        openMenu(app)
    }
}
