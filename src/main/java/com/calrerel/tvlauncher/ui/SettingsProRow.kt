/*
 * Renders the Pro settings entry. Its title and detail switch on licenseStatus.hasProAccess, while
 * a click always opens the Pro activation screen.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.data.TvLicenseStatus

class SettingsProRow(
    private val licenseStatus: TvLicenseStatus,
    private val navigate: (Screen) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SettingsNavigationRow(
            title = stringResource(
                if (licenseStatus.hasProAccess) {
                    R.string.nav_device_sync
                } else {
                    R.string.core_upgrade_to_pro
                }
            ),
            detail = if (licenseStatus.hasProAccess) {
                "Check license or connect with Studio"
            } else {
                "Unlock more rows, wallpapers and profiles"
            },
            icon = Icons.Rounded.Star,
            onClick = remember(navigate) { { navigate(Screen.PRO_ACTIVATION) } },
        )
    }
}
