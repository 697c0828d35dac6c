/*
 * Serializable enum of two system row kinds: FAVOURITES and RECENT.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
enum class SystemRowKind { FAVOURITES, RECENT }
