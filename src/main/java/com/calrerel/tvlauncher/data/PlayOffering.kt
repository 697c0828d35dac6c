/*
 * Holds an offering's price as a String, with no numeric value kept.
 */
package com.calrerel.tvlauncher.data

data class PlayOffering(
    val price: String,
)
