/*
 * Serializable payload pairing a remote launcher layout with its remote assets.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
data class TvDeviceSync(
    val layout: RemoteLauncherLayout,
    val assets: List<TvRemoteAsset>
)
