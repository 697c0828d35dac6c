/*
 * Wraps the launcher body in the app's text style, content color and appearance composition
 * locals, then passes every state holder and callback straight through to LauncherAppBody. Nothing
 * here reads or changes the states it receives. The MutableState holders for navigation, back
 * navigation and the app menu belong to the caller and are shared with the body, so writes made
 * inside the body are seen by the caller. The custom font is merged into the surrounding text
 * style, so everything the body composes inherits it unless it sets its own font.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontFamily

import com.calrerel.tvlauncher.data.AppLanguageRepository
import com.calrerel.tvlauncher.data.TvApkInstall
import com.calrerel.tvlauncher.data.TvLicenseStatus
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherConfiguration
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.ui.theme.LocalSquiffyAppearance
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.update.LauncherManagerInstallUiState
import com.calrerel.tvlauncher.update.TvApkInstallUiState
import com.calrerel.tvlauncher.update.TvUpdateUiState

/**
 * Some parameters are State or MutableState holders rather than plain values, so their values are
 * read inside the body instead of here.
 */
@Composable
internal fun LauncherAppProviders(
    customFontFamily: FontFamily,
    profile: LauncherProfile,
    screen: Screen,
    configuration: LauncherConfiguration,
    viewModel: LauncherViewModel,
    updateState: TvUpdateUiState,
    installUpdate: () -> Unit,
    laterUpdate: () -> Unit,
    apps: State<List<InstalledApp>>,
    navigatingBack: MutableState<Boolean>,
    isPro: Boolean,
    openScreen: (Screen) -> Unit,
    licenseStatus: TvLicenseStatus,
    navigation: MutableState<LauncherNavigation<Screen>>,
    visibleConfiguration: LauncherConfiguration,
    launcherManagerInstallState: LauncherManagerInstallUiState,
    installLauncherManager: () -> Unit,
    languageRepository: AppLanguageRepository,
    displayedLanguageTag: String,
    context: Context,
    apkInstallState: TvApkInstallUiState,
    loadApkInstalls: (Boolean) -> Unit,
    downloadApkInstall: (TvApkInstall) -> Unit,
    openApkInstaller: (TvApkInstall) -> Unit,
    dismissApkInstall: (TvApkInstall) -> Unit,
    appMenu: MutableState<AppMenuState?>,
    message: State<String?>,
) {
    // Read outside the provider, so the copy keeps every other attribute of the outer style, such
    // as size and weight, and replaces only the font family.
    val resolvedTxtStyle = LocalTextStyle.current
    // SquiffyColors.textPrimary becomes the default color for descendant text and icons that set
    // no color of their own.
    CompositionLocalProvider(
        LocalContentColor provides SquiffyColors.textPrimary,
        LocalTextStyle provides resolvedTxtStyle.copy(fontFamily = customFontFamily),
        LocalSquiffyAppearance provides profile.appearance
    ) {
        // Arguments map one to one by name, so a new parameter on LauncherAppBody has to be added
        // to this signature and this call as well.
        LauncherAppBody(
            profile = profile,
            screen = screen,
            configuration = configuration,
            viewModel = viewModel,
            updateState = updateState,
            installUpdate = installUpdate,
            laterUpdate = laterUpdate,
            apps = apps,
            navigatingBack = navigatingBack,
            isPro = isPro,
            openScreen = openScreen,
            licenseStatus = licenseStatus,
            navigation = navigation,
            visibleConfiguration = visibleConfiguration,
            launcherManagerInstallState = launcherManagerInstallState,
            installLauncherManager = installLauncherManager,
            languageRepository = languageRepository,
            displayedLanguageTag = displayedLanguageTag,
            context = context,
            apkInstallState = apkInstallState,
            loadApkInstalls = loadApkInstalls,
            downloadApkInstall = downloadApkInstall,
            openApkInstaller = openApkInstaller,
            dismissApkInstall = dismissApkInstall,
            appMenu = appMenu,
            message = message,
        )
    }
}
