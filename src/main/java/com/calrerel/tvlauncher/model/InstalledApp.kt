package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

/** An installed app, identified by its package name, with its display label. */
@Serializable
data class InstalledApp(val packageName: String, val label: String)
