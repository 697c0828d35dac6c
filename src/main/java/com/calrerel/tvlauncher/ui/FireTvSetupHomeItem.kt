/*
 * Adds an action row to the Fire TV setup list that opens Amazon Home. A message reports the
 * outcome through the launcher view model.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.runtime.Composable
import com.calrerel.tvlauncher.firetv.FireTvHomeControl

internal class FireTvSetupHomeItem(
    private val context: Context,
    private val viewModel: LauncherViewModel,
) {
    @Composable
    fun LazyItemScope.Item() {
        // Both messages say the redirect is paused. The Boolean from openAmazonHome only decides
        // whether to also tell the user to press Home.
        FireTvSetupAction(
            label = "OPEN AMAZON HOME",
            detail = "Pauses the Home redirect for 30 seconds",
            icon = Icons.Rounded.Home,
            onClick = {
                val opened = FireTvHomeControl.openAmazonHome(context)
                viewModel.showMessage(
                    if (opened) "Home redirect paused for 30 seconds."
                    else "Home redirect paused. Press Home to open Amazon Home."
                )
            }
        )
    }
}
