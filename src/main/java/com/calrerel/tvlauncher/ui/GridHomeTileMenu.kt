/*
 * Binds an app and its row to a menu-opening callback.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.InstalledApp

internal class GridHomeTileMenu(private val openMenu: (InstalledApp, String?) -> Unit, private val app: InstalledApp, private val rowId: String) : () -> Unit {
    override fun invoke() {
        // The recently-installed row passes null instead of its id.
        openMenu(app, if (rowId == "recently-installed") null else rowId)
    }
}
