/*
 * Adds a settings-list row that opens the portable backup screen when activated. It uses the
 * backup title and import strings as its two text lines, with the home icon.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.calrerel.tvlauncher.R

@Composable
internal fun LazyItemScope.SettingsBackupItem(navigate: (Screen) -> Unit) {
    SettingsNavigationRow(
        stringResource(R.string.backup_title),
        stringResource(R.string.backup_import),
        Icons.Rounded.Home,
    ) { navigate(Screen.PORTABLE_BACKUP) }
}
