/*
 * Draws the heading block at the top of a lazy list: a focusable title, a 10 dp gap and a line of
 * setup guidance. The caller passes in the focus requester, interaction source and focused state,
 * so the caller owns them and can move focus to the title. The title's colour reads
 * headingFocused.value during composition, so it recomposes whenever that state changes.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import com.calrerel.tvlauncher.ui.theme.LocalSquiffyAppearance
import com.calrerel.tvlauncher.ui.theme.accentColor

/**
 * Heading item of the Android TV Home screen.
 **/
internal class AndroidTvHomeScreenHeadingItem(
    private val headingFocus: FocusRequester,
    private val headingInteraction: MutableInteractionSource,
    private val headingFocused: State<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // focusRequester sits before focusable in the modifier chain, so focus requests reach this
        // node, and its focus changes are emitted into headingInteraction. The accent colour for
        // the current appearance is used only while headingFocused is true.
        Text(
            "LAUNCHER MANAGER",
            modifier = Modifier.focusRequester(headingFocus).focusable(interactionSource = headingInteraction),
            color =
                if (headingFocused.value) accentColor(LocalSquiffyAppearance.current)
                else SquiffyColors.textPrimary,
            style = SquiffyType.screenHeading,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            "Optional Android TV / Google TV Home-button setup. Follow the steps below and keep a way to restore your TV's original Home screen.",
            color = SquiffyColors.textSecondary,
            style = SquiffyType.body,
        )
    }
}
