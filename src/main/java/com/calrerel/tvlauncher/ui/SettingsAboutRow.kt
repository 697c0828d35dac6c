/*
 * Builds the settings entry that opens the about screen. It passes SettingsNavigationRow a
 * localized title, a fixed detail line and an info icon.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.calrerel.tvlauncher.R

class SettingsAboutRow(private val navigate: (Screen) -> Unit) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SettingsNavigationRow(
            title = stringResource(R.string.nav_about),
            detail = "Product and privacy information",
            icon = Icons.Rounded.Info,
            onClick = remember(navigate) { { navigate(Screen.ABOUT) } },
        )
    }
}
