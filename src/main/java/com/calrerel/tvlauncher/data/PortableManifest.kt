/*
 * Serializable manifest; when a field is absent from the input, it decodes to version 1, an empty
 * media list or a null language tag.
 */
package com.calrerel.tvlauncher.data

import kotlinx.serialization.Serializable

@Serializable
internal data class PortableManifest(
    val version: Int = 1,
    val media: List<PortableMedia> = emptyList(),
    val languageTag: String? = null,
)
