/*
 * Draws a rounded, translucent header card in a lazy grid item. A short bar and a title are tinted
 * with the accent colour derived from the given Appearance, and a hint line sits below in the
 * secondary text colour. It only reads appearance; colour changes go through SetAccentColorAction
 * and SetAccentColorUpdate.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import com.calrerel.tvlauncher.ui.theme.accentColor

/**
 * It is an extension on LazyGridItemScope, so it can only be emitted as an item inside a lazy
 * grid.
 */
@Composable
internal fun LazyGridItemScope.AccentColorsSection(appearance: Appearance) {
    // Header card for the accent colour swatches.
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(SquiffyColors.surface.copy(alpha = .86f))
            .border(1.dp, Color.White.copy(alpha = .07f), RoundedCornerShape(18.dp))
            .padding(22.dp),
    ) {
        // The bar is 32 by 3 dp. accentColor(appearance) is read on every composition, so the bar
        // and title recolour as soon as a new Appearance is passed in.
        Box(Modifier.width(32.dp).height(3.dp).background(accentColor(appearance), RoundedCornerShape(2.dp)))
        Spacer(Modifier.height(12.dp))
        Text("ACCENT COLORS", color = accentColor(appearance), style = SquiffyType.settings)
        // The hint uses the secondary colour and body style, so only the bar and title carry the
        // accent.
        Text(
            "Choose a colour below; your selection saves automatically.",
            color = SquiffyColors.textSecondary, style = SquiffyType.body,
        )
    }
}
