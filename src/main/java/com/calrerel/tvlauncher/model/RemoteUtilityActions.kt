/*
 * Website utility toggles; each null value leaves the local toggle unchanged.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
data class RemoteUtilityActions(
    val wifi: Boolean? = null,
    val bluetooth: Boolean? = null,
    val profiles: Boolean? = null,
    val search: Boolean? = null
)
