/*
 * Builds the settings entry that opens the weather city screen, with a fixed title, fixed detail
 * text and a cloud icon.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cloud
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class SettingsWeatherCityItem(private val navigate: (Screen) -> Unit) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SettingsNavigationRow(
            title = "WEATHER CITY",
            detail = "Choose or change your city",
            icon = Icons.Rounded.Cloud,
            onClick = remember(navigate) { { navigate(Screen.WEATHER) } },
        )
    }
}
