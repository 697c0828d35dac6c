/*
 * Holds four serializable Boolean flags, each false unless set or present when decoded.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
data class UtilityActions(
    val wifi: Boolean = false,
    val bluetooth: Boolean = false,
    val profiles: Boolean = false,
    val search: Boolean = false,
)
