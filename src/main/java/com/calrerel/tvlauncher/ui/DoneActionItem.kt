/*
 * Draws a full-width action tile with a localised title and subtitle that calls `onDone` when
 * clicked; it keeps no state and changes no settings.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

internal class DoneActionItem(
    private val onDone: () -> Unit,
) {
    @Composable
    fun LazyGridItemScope.Content() {
        // `onDone` is passed straight through, so there is no lambda to remember, and
        // `fillMaxWidth` stretches the tile across its grid cell.
        SquiffyActionTile(
            title = stringResource(R.string.action_done),
            subtitle = stringResource(R.string.core_appearance_auto_save),
            onClick = onDone,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
