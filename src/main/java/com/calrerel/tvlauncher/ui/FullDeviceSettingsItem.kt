/*
 * Renders one 120 dp grid tile that opens the device's full settings through the view model. A
 * platform check on the context picks the subtitle text only.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.firetv.FireTvHomeControl
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

@Suppress("ktlint:standard:function-naming")
internal class FullDeviceSettingsItem(
    private val context: Context,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // The check runs each time this composable recomposes. Its result changes only the
        // subtitle, never what the click does.
        val fireTv = FireTvHomeControl.isFireTv(context)
        SquiffyActionTile(
            title = "FULL DEVICE SETTINGS",
            subtitle =
                if (fireTv) {
                    "Open Fire TV settings · Home redirect pauses briefly"
                } else {
                    "Open all device settings"
                },
            onClick = remember(viewModel) { viewModel::openFullSettings },
            modifier = Modifier.height(120.dp),
        )
    }
}
