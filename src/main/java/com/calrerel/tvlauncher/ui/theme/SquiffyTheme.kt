/*
 * Turns an Appearance into a dark Material 3 theme. accentColor picks the primary color from the
 * accent style. SquiffyTheme resolves which Appearance applies, provides it again to its content,
 * and builds the color scheme and type styles around it.
 */
package com.calrerel.tvlauncher.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

import com.calrerel.tvlauncher.model.AccentStyle
import com.calrerel.tvlauncher.model.Appearance

/**
 * Content with no provider above it reads a default-constructed Appearance().
 */
val LocalSquiffyAppearance =
    compositionLocalOf<Appearance> { Appearance() }

fun accentColor(appearance: Appearance): Color = when (appearance.accentStyle) {
    AccentStyle.BRAND_RED -> SquiffyColors.brandRed
    AccentStyle.OCEAN_BLUE -> Color(0xFF72C6D0)
    AccentStyle.MINIMAL_WHITE -> Color(0xFFF0F3F5)
    AccentStyle.CUSTOM -> Color(appearance.customAccent)
    // A non-null adaptiveAccent wins. Otherwise the color comes from wallpaperId: for example,
    // "ember" gives 0xFFFFA277, and any unlisted id falls through to 0xFFB5C4D6.
    AccentStyle.WALLPAPER_ADAPTIVE -> appearance.adaptiveAccent?.let { Color(it) } ?: when (appearance.wallpaperId) {
        "aurora" -> Color(0xFF86D4B6)
        "ember" -> Color(0xFFFFA277)
        "ocean" -> Color(0xFF72C6D0)
        "slate" -> Color(0xFFA5C2D1)
        "purple" -> Color(0xFFBAA1F1)
        "horizon" -> Color(0xFFFFBF85)
        else -> Color(0xFFB5C4D6)
    }
}

@Composable
fun SquiffyTheme(
    appearance: Appearance? = null,
    content: @Composable () -> Unit
) {
    // An explicit argument wins; without one, a nested theme inherits the nearest provided
    // Appearance.
    val resolved = appearance ?: LocalSquiffyAppearance.current
    // Providing the resolved value again means descendants reading LocalSquiffyAppearance see the
    // same Appearance that chose the primary color.
    CompositionLocalProvider(LocalSquiffyAppearance provides resolved) {
        // Typography copies the enclosing theme's styles and replaces only titleLarge and
        // bodyLarge with SansSerif versions of the app's own styles.
        MaterialTheme(
            colorScheme = darkColorScheme(
                primary = accentColor(resolved),
                onPrimary = SquiffyColors.background,
                background = SquiffyColors.background,
                onBackground = SquiffyColors.textPrimary,
                surface = SquiffyColors.surface,
                onSurface = SquiffyColors.textPrimary,
                error = SquiffyColors.error
            ),
            typography = MaterialTheme.typography.copy(
                titleLarge = SquiffyType.screenHeading.copy(fontFamily = FontFamily.SansSerif),
                bodyLarge = SquiffyType.body.copy(fontFamily = FontFamily.SansSerif)
            ),
            content = content
        )
    }
}
