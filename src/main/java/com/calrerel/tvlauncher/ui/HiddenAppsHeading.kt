/*
 * Draws the hidden-apps heading as focusable text, so that focus can be moved onto it through the
 * FocusRequester it is given.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.calrerel.tvlauncher.ui.theme.SquiffyType

internal class HiddenAppsHeading(
    private val headingFocus: FocusRequester
) {
    @Composable
    fun invoke(scope: LazyGridItemScope) {
        Text(
            text = "HIDDEN APPS",
            modifier = Modifier
                .focusRequester(headingFocus)
                .focusable(),
            style = SquiffyType.screenHeading
        )
    }
}
