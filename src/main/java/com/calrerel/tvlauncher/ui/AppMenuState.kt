package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.InstalledApp

/** The app whose options menu is open, with the id of its row if any. */
internal data class AppMenuState(
    val app: InstalledApp,
    val rowId: String?,
)
