/*
 * Shows a full-width action tile with the done label, and clicking it runs the caller's callback.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

@Composable
internal fun LazyItemScope.DoneTile(done: () -> Unit) {
    // Passes null where the category tile passes a description string.
    SquiffyActionTile(stringResource(R.string.action_done), null, onClick = done, modifier = Modifier.fillMaxWidth())
}
