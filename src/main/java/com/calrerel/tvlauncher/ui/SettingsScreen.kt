package com.calrerel.tvlauncher.ui

import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.data.TvLicenseStatus
import com.calrerel.tvlauncher.model.LauncherProfile

private const val READ_TV_LISTINGS = "android.permission.READ_TV_LISTINGS"

@Composable
fun SettingsScreen(
    profile: LauncherProfile,
    viewModel: LauncherViewModel,
    openScreen: (Screen) -> Unit,
    licenseStatus: TvLicenseStatus,
) {
    val context = LocalContext.current
    val appearance = profile.appearance
    val firstControlFocus = remember { FocusRequester() }
    val listingsGranted = remember {
        mutableStateOf(ContextCompat.checkSelfPermission(context, READ_TV_LISTINGS) == PackageManager.PERMISSION_GRANTED)
    }
    // Preview channels are turned on only once Android grants the listings access.
    val requestListings = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        listingsGranted.value = granted
        if (granted) viewModel.updateAppearance { it.copy(showPreviewChannels = true) }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = SettingsScreenPadding) {
        item { SettingsScreenHeading(stringResource(R.string.nav_settings), stringResource(R.string.core_settings_intro)) }
        item { SettingsGroupHeading("HOME SCREEN") }
        item { SettingsBannerItem(appearance, firstControlFocus, viewModel) }
        item { SettingsLargeButtonsItem(appearance, viewModel)(this) }
        item { SettingsPreviewChannelsItem(appearance, listingsGranted.value, requestListings, viewModel)(this) }
        item { SettingsWeatherPanelItem(appearance, viewModel)(this) }
        item { SettingsWeatherCityItem(openScreen)(this) }
        item { SettingsGroupHeading("PERSONALISE") }
        item {
            SettingsNavigationRow(
                stringResource(R.string.nav_appearance),
                stringResource(R.string.core_settings_appearance_detail),
                Icons.Rounded.Palette,
            ) { openScreen(Screen.APPEARANCE) }
        }
        item { SettingsWallpaperRow(openScreen) }
        item { SettingsProfilesRow(openScreen) }
        item { SettingsHiddenAppsRow(openScreen) }
        item {
            SettingsNavigationRow(
                stringResource(R.string.language_title),
                stringResource(R.string.language_description),
                Icons.Rounded.Language,
            ) { openScreen(Screen.LANGUAGE) }
        }
        item { SettingsGroupHeading("DEVICE") }
        item { SettingsSystemRow(openScreen) }
        item { SettingsFireTvHomeRow(openScreen) }
        item { SettingsLauncherManagerRow(openScreen) }
        item { SettingsInstallsRow(openScreen) }
        item { SettingsBackupItem(openScreen) }
        item { SettingsGroupHeading("TVAPPLAUNCH\u042F") }
        item { SettingsProRow(licenseStatus, openScreen)(this) }
        item { SettingsAboutRow(openScreen)(this) }
    }
    LaunchedEffect(Unit) { runCatching { firstControlFocus.requestFocus() } }
}
