/*
 * Settings-list row that opens Screen.PROFILES through navigate, with its title and detail
 * resolved from string resources during composition.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R

/**
 * As an extension on LazyItemScope, this can only be called where that receiver is in scope, such
 * as inside a lazy list item.
 */
@Composable
fun LazyItemScope.SettingsProfilesRow(navigate: (Screen) -> Unit) {
    SettingsNavigationRow(
        icon = Icons.Rounded.Person,
        title = stringResource(R.string.nav_profiles),
        detail = stringResource(R.string.core_settings_profiles_detail),
        onClick = remember(navigate) { { navigate(Screen.PROFILES) } }
    )
}
