package com.calrerel.tvlauncher.ui

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.R

/** Title, description and the Settings action each tile opens. */
private val systemSettingsTiles = listOf(
    Triple("NETWORK & INTERNET", "Wi-Fi and Ethernet", Settings.ACTION_WIFI_SETTINGS),
    Triple("BLUETOOTH", "Remotes and accessories", Settings.ACTION_BLUETOOTH_SETTINGS),
    Triple("DISPLAY & SOUND", "Picture, screen and audio", Settings.ACTION_DISPLAY_SETTINGS),
    Triple("APPS", "Storage, permissions and updates", Settings.ACTION_APPLICATION_SETTINGS),
    Triple("DATE & TIME", "Time zone and clock", Settings.ACTION_DATE_SETTINGS),
    Triple("ACCESSIBILITY", "Captions, text and screen reader", Settings.ACTION_ACCESSIBILITY_SETTINGS),
)

@Composable
fun SystemSettingsScreen(viewModel: LauncherViewModel, openScreen: (Screen) -> Unit) {
    val context = LocalContext.current
    LazyVerticalGrid(
        GridCells.Fixed(3),
        Modifier.fillMaxSize(),
        contentPadding = SettingsScreenPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item(span = fullLine) {
            SettingsScreenHeading(stringResource(R.string.nav_system_settings), stringResource(R.string.core_settings_system_detail))
        }
        item { FullDeviceSettingsItem(context, viewModel)(this) }
        items(systemSettingsTiles.size) { SystemSettingsTileItem(systemSettingsTiles, viewModel)(this, it) }
        item { HomeTileItem(openScreen)(this) }
    }
}

/** Opens one device settings screen, or the general settings where the TV lacks it. */
internal class SystemSettingsTileAction(
    private val viewModel: LauncherViewModel,
    private val action: String,
) : () -> Unit {
    override fun invoke() = viewModel.openIntentOrSettings(Intent(action))
}
