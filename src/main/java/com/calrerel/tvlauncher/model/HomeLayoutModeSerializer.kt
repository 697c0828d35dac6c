/*
 * Converts HomeLayoutMode to and from a plain string for kotlinx.serialization, writing the
 * constant name and reading it back by a lookup over all entries.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Home layout modes are serialized by name, not by enum ordinal. Unknown names fall back
 * to [HomeLayoutMode.ROWS].
 */
object HomeLayoutModeSerializer : KSerializer<HomeLayoutMode> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("HomeLayoutMode", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: HomeLayoutMode) {
        encoder.encodeString(value.name)
    }

    override fun deserialize(decoder: Decoder): HomeLayoutMode {
        val name = decoder.decodeString()
        // Matching is exact and case-sensitive, so the string "grid" decodes to ROWS rather than
        // GRID.
        return HomeLayoutMode.entries.firstOrNull { it.name == name } ?: HomeLayoutMode.ROWS
    }
}
