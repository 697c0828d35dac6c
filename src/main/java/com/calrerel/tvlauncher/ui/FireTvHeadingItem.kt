/*
 * Renders the top of the Fire TV settings list: a focusable title followed by an explanation
 * paragraph in secondary text color. The caller supplies the focus requester, interaction source
 * and focused state, so it can move focus to the title, and the title can recolor itself while
 * focused. The class keeps no state of its own.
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

import com.calrerel.tvlauncher.ui.theme.LocalSquiffyAppearance
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import com.calrerel.tvlauncher.ui.theme.accentColor

internal class FireTvHeadingItem(
    private val headingFocus: FocusRequester,
    private val headingInteraction: MutableInteractionSource,
    private val headingFocused: State<Boolean>,
) {
    /** Screen heading and description. */

    @Composable
    fun LazyItemScope.Content() {
        // The title takes the appearance's accent color when isHeadingFocused reports the passed
        // state as true, and primary text color otherwise. focusRequester comes before focusable
        // in the chain, so a request on headingFocus lands on this text node.
        Text(
            text = "FIRE TV HOME & MENU",
            color = if (isHeadingFocused(headingFocused)) accentColor(LocalSquiffyAppearance.current) else SquiffyColors.textPrimary,
            style = SquiffyType.screenHeading,
            modifier = Modifier.focusRequester(headingFocus).focusable(interactionSource = headingInteraction),
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = "Home can redirect to TVApplaunchЯ when Amazon Home opens. Hold Menu can be a separate shortcut; a normal Menu press stays with your app.",
            color = SquiffyColors.textSecondary,
            style = SquiffyType.body,
        )
    }
}
