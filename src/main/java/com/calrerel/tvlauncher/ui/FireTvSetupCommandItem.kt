/*
 * Shows the ADB grant command from FireTvHomeControl as a focusable monospace block in a lazy
 * list, so it can be read off the TV screen. The caller passes in both the interaction source and
 * the focused State. This code only reads the State, so the focus styling changes only if the
 * caller keeps it in step with the interaction source.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.firetv.FireTvHomeControl
import com.calrerel.tvlauncher.ui.theme.LocalSquiffyAppearance
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import com.calrerel.tvlauncher.ui.theme.accentColor

internal class FireTvSetupCommandItem(
    private val commandInteraction: MutableInteractionSource,
    private val commandFocused: State<Boolean>,
) {
    @Composable
    fun LazyItemScope.Item() {
        // removePrefix drops the leading "adb shell " only when ADB_GRANT starts with exactly that
        // text; otherwise the full string is shown. Background and border come before the 18dp
        // padding, so they cover the padded area around the text. When unfocused, the border is
        // 0dp and transparent, so only the background color marks the state.
        Text(
            FireTvHomeControl.ADB_GRANT.removePrefix("adb shell "),
            style = SquiffyType.body.copy(fontFamily = FontFamily.Monospace),
            color = accentColor(LocalSquiffyAppearance.current),
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    if (commandFocused.value) SquiffyColors.surfaceSoft else SquiffyColors.surfaceElevated,
                    RoundedCornerShape(14.dp)
                )
                .border(
                    if (commandFocused.value) 2.dp else 0.dp,
                    if (commandFocused.value) accentColor(LocalSquiffyAppearance.current) else Color.Transparent,
                    RoundedCornerShape(14.dp)
                )
                .focusable(interactionSource = commandInteraction)
                .padding(18.dp)
        )
    }
}
