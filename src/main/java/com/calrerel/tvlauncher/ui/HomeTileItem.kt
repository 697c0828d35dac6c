/*
 * Renders a fixed-height grid tile whose click calls the supplied navigate callback with the
 * Android TV home screen destination.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

@Suppress("ktlint:standard:function-naming")
internal class HomeTileItem(
    private val navigate: (Screen) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        SquiffyActionTile(
            title = "ANDROID TV HOME BUTTON",
            subtitle = "How to choose TVApplaunchЯ as Home",
            onClick = remember(navigate) { { navigate(Screen.ANDROID_TV_HOME) } },
            modifier = Modifier.height(120.dp),
        )
    }
}
