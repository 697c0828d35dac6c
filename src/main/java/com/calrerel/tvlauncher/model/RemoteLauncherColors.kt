/*
 * Turns optional website-supplied "#RRGGBB" color strings into opaque ARGB ints, returning null
 * for absent colors and throwing IllegalArgumentException from require on malformed ones.
 * checkedAccent checks the accent pairing and all theme colors together, while each per-color
 * getter checks only its own value.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
data class RemoteLauncherColors(
    val accentStyle: AccentStyle,
    val customAccent: String? = null,
    val backgroundColor: String? = null,
    val textColor: String? = null,
    val cardColor: String? = null,
    val headingTextColor: String? = null,
    val cardTextColor: String? = null,
) {
    fun checkedAccent(): Int? {
        // The accent string must be set exactly when the style is CUSTOM, so CUSTOM without a
        // color, or a color with any other style, throws.
        require((accentStyle == AccentStyle.CUSTOM) == (customAccent != null)) {
            "Website accent selection is incomplete."
        }
        require(
            listOf(backgroundColor, textColor, cardColor, headingTextColor, cardTextColor)
                .filterNotNull()
                .all { color -> color.matches(Regex("^#[0-9A-Fa-f]{6}$")) },
        ) { "Website theme color is invalid." }
        // For example "#00FF80" yields 0xFF00FF80, which is negative as a signed Int.
        return customAccent?.let { color ->
            require(color.matches(Regex("^#[0-9A-Fa-f]{6}$"))) { "Website accent color is invalid." }
            // "#RRGGBB" becomes a fully opaque ARGB int.
            (0xFF000000L or color.drop(1).toLong(16)).toInt()
        }
    }

    fun checkedBackgroundColor(): Int? = checkedThemeColor(backgroundColor)

    fun checkedTextColor(): Int? = checkedThemeColor(textColor)

    fun checkedCardColor(): Int? = checkedThemeColor(cardColor)

    fun checkedHeadingTextColor(): Int? = checkedThemeColor(headingTextColor)

    fun checkedCardTextColor(): Int? = checkedThemeColor(cardTextColor)

    private fun checkedThemeColor(value: String?): Int? =
        value?.let {
            require(it.matches(Regex("^#[0-9A-Fa-f]{6}$"))) { "Website theme color is invalid." }
            (0xFF000000L or it.drop(1).toLong(16)).toInt()
        }
}
