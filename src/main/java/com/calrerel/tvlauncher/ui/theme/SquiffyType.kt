package com.calrerel.tvlauncher.ui.theme

import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Shared text styles. Each getter keeps the font family of the current LocalTextStyle, so the
 * profile's custom font reaches text drawn with an explicit style too.
 */
object SquiffyType {
    val screenHeading: TextStyle
        @Composable get() = style(34, 40, FontWeight.SemiBold)
    val category: TextStyle
        @Composable get() = style(15, 20, FontWeight.Bold, 1.4f)
    val settings: TextStyle
        @Composable get() = style(18, 24, FontWeight.SemiBold)
    val body: TextStyle
        @Composable get() = style(16, 22, FontWeight.Normal)
    val metadata: TextStyle
        @Composable get() = style(13, 18, FontWeight.Medium)
    val tile: TextStyle
        @Composable get() = style(14, 18, FontWeight.Medium)

    @Composable
    private fun style(size: Int, lineHeight: Int, weight: FontWeight, spacing: Float = 0f) = TextStyle(
        fontFamily = LocalTextStyle.current.fontFamily,
        fontSize = size.sp,
        lineHeight = lineHeight.sp,
        fontWeight = weight,
        letterSpacing = spacing.sp,
    )
}
