/*
 * Adds an action row that turns off both the Home redirect and the Menu shortcut and leaves the
 * ADB grant in place. It then bumps the shared revision counter so that readers recompose.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.calrerel.tvlauncher.firetv.FireTvHomeControl

internal class FireTvSetupSettingsItem(
    private val context: Context,
    private val revision: MutableIntState,
) {
    @Composable
    fun LazyItemScope.Item() {
        // The redirect and the menu setting are each switched off before revision is incremented.
        // Anything that recomposes on revision therefore sees both values already changed.
        FireTvSetupAction(
            label = "TURN OFF HOME & MENU",
            detail = "Restore normal Home and Menu buttons without removing the ADB grant",
            icon = Icons.Rounded.Settings,
            onClick = {
                FireTvHomeControl.setRedirect(context, false)
                FireTvHomeControl.setMenu(context, false)
                revision.intValue++
            }
        )
    }
}
