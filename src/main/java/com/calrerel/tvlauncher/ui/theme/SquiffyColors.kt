/*
 * Maps an optional user appearance onto a fixed set of theme colors. Unset values fall back to
 * hardcoded colors, and set ones are used as is, blended by mix, or given lower alpha. The getters
 * read a composition local, so they can only be called during composition.
 */
package com.calrerel.tvlauncher.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Every composable getter reads LocalSquiffyAppearance, so a user color replaces the fixed
 * fallback and derived shades follow that color.
 */
object SquiffyColors {
    val background: Color
        @Composable get() {
            val bg = LocalSquiffyAppearance.current.backgroundColor
            return bg?.let { Color(it) } ?: Color(0xFF0C0E11)
        }
    val backgroundElevated: Color
        @Composable get() {
            val bg = LocalSquiffyAppearance.current.backgroundColor
            // A set background moves 24% of the way toward surfaceBase, which is the card color or
            // its fallback; for example, a red channel of 0.0 toward 0.5 gives 0.12.
            return bg?.let { mix(Color(it), surfaceBase, 0.24f) } ?: Color(0xFF101318)
        }
    val surface: Color
        @Composable get() = surfaceBase
    val surfaceElevated: Color
        @Composable get() {
            val cardColor = LocalSquiffyAppearance.current.cardColor
            // Tints the card color 10% toward the text color, while surfaceSoft goes 19%, so the
            // soft surface is closer to the text.
            return cardColor?.let { mix(Color(it), textBase, 0.1f) } ?: Color(0xFF1E242B)
        }
    val surfaceSoft: Color
        @Composable get() {
            val cardColor = LocalSquiffyAppearance.current.cardColor
            return cardColor?.let { mix(Color(it), textBase, 0.19f) } ?: Color(0xFF282E35)
        }
    val textPrimary: Color
        @Composable get() = textBase
    val textSecondary: Color
        @Composable get() {
            val textColor = LocalSquiffyAppearance.current.textColor
            // Only a user text color gets reduced alpha; the fallback grey is fully opaque.
            return textColor?.let { Color(it).copy(alpha = 0.78f) } ?: Color(0xFFB8BEC8)
        }
    val textMuted: Color
        @Composable get() {
            val textColor = LocalSquiffyAppearance.current.textColor
            return textColor?.let { Color(it).copy(alpha = 0.58f) } ?: Color(0xFF858C96)
        }
    val textHeading: Color
        @Composable get() {
            val headingColor = LocalSquiffyAppearance.current.headingTextColor
            // Because this falls back to textPrimary, a set text color still colors headings when
            // no heading color is given.
            return headingColor?.let { Color(it) } ?: textPrimary
        }
    val textCardPrimary: Color
        @Composable get() {
            val cardTextColor = LocalSquiffyAppearance.current.cardTextColor
            return cardTextColor?.let { Color(it) } ?: textPrimary
        }
    val textCardSecondary: Color
        @Composable get() {
            val cardTextColor = LocalSquiffyAppearance.current.cardTextColor
            // A set card text color fills both card roles at full alpha.
            return cardTextColor?.let { Color(it) } ?: textSecondary
        }
    /**
     * These three never read the appearance.
     */
    val brandRed = Color(0xFFD93732)
    val focus = Color(0xFFFF706A)
    val error = Color(0xFFCF6672)

    private val surfaceBase: Color
        @Composable get() {
            val cardColor = LocalSquiffyAppearance.current.cardColor
            return cardColor?.let { Color(it) } ?: Color(0xFF171B21)
        }

    private val textBase: Color
        @Composable get() {
            val textColor = LocalSquiffyAppearance.current.textColor
            return textColor?.let { Color(it) } ?: Color(0xFFF7F8FA)
        }

    // Moves the RGB channels of base toward the other color by fraction, keeping base's alpha.
    private fun mix(base: Color, toward: Color, fraction: Float): Color {
        // Fraction 0 keeps base's RGB and fraction 1 gives toward's RGB.
        return Color(
            red = base.red + (toward.red - base.red) * fraction,
            green = base.green + (toward.green - base.green) * fraction,
            blue = base.blue + (toward.blue - base.blue) * fraction,
            alpha = base.alpha,
        )
    }
}
