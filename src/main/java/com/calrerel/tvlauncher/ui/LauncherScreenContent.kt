/*
 * Picks and builds the composable for each Screen value. It passes in the profile, the view model
 * and the navigation state that were given to the constructor. The caller invokes the instance
 * with the animated content scope and the target screen. Each branch passes that state through and
 * builds callbacks of one of two kinds: forward moves go through navigateTo, and back moves
 * replace the navigation state with back(Screen.HOME). Callbacks are wrapped in remember so that
 * recomposition can reuse the same lambda. Choosing a language or finishing a portable backup may
 * recreate the activity, and app menu requests are written into the shared appMenu state.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.data.AppLanguageRepository
import com.calrerel.tvlauncher.data.TvApkInstall
import com.calrerel.tvlauncher.data.TvLicenseStatus
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherConfiguration
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.update.LauncherManagerInstallUiState
import com.calrerel.tvlauncher.update.TvApkInstallUiState

/**
 * Holds both configuration and visibleConfiguration: the profiles screen reads
 * visibleConfiguration, while the portable backup screen exports from configuration.
 */
internal class LauncherScreenContent(
    private val profile: LauncherProfile,
    private val viewModel: LauncherViewModel,
    private val isPro: Boolean,
    private val navigateTo: (Screen) -> Unit,
    private val licenseStatus: TvLicenseStatus,
    private val navigation: MutableState<LauncherNavigation<Screen>>,
    private val visibleConfiguration: LauncherConfiguration,
    private val launcherManagerInstallState: LauncherManagerInstallUiState,
    private val installLauncherManager: () -> Unit,
    private val configuration: LauncherConfiguration,
    private val languageRepository: AppLanguageRepository,
    private val displayedLanguageTag: String,
    private val context: Context,
    private val apkInstallState: TvApkInstallUiState,
    private val loadApkInstalls: (Boolean) -> Unit,
    private val downloadApkInstall: (TvApkInstall) -> Unit,
    private val openApkInstaller: (TvApkInstall) -> Unit,
    private val dismissApkInstall: (TvApkInstall) -> Unit,
    private val apps: State<List<InstalledApp>>,
    private val appMenu: MutableState<AppMenuState?>,
) {
    /**
     * Declared as operator invoke so the caller can call the instance like a composable function
     * inside an animated content block, passing the screen being shown.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        targetScreen: Screen,
    ) {
        when (targetScreen) {
            // The home menu callback stores both the chosen app and the source it was requested
            // from in appMenu, and the app menu is shown from that state.
            Screen.HOME -> {
                HomeScreen(
                    profile = profile,
                    apps = apps.value,
                    viewModel = viewModel,
                    isPro = isPro,
                    openScreen = navigateTo,
                    onAppMenuRequested = remember { { app, source -> appMenu.value = AppMenuState(app, source) } },
                )
            }
            Screen.DEVICE_SYNC -> DeviceSyncScreen(viewModel)
            // Hidden packages are filtered out of the grid, but the hidden count is the size of
            // the profile's hidden set. For example, with 20 installed apps and a profile hiding 3
            // packages, 2 of them installed, the grid shows 18 apps and the count reads 3. App
            // menus opened from this grid carry a null source.
            Screen.ALL_APPS -> {
                AppGridScreen(
                    title = stringResource(R.string.nav_all_apps),
                    apps = apps.value.filter { it.packageName !in profile.hiddenPackages },
                    profile = profile,
                    viewModel = viewModel,
                    hiddenAppCount = profile.hiddenPackages.size,
                    onHiddenAppsClick = remember(navigateTo) { { navigateTo(Screen.HIDDEN_APPS) } },
                    onAppMenuRequested = remember { { app -> appMenu.value = AppMenuState(app, null) } },
                )
            }
            // Unlike the appearance, language and backup screens, back here goes forward to HOME
            // through navigateTo instead of replacing the navigation state with back(Screen.HOME).
            Screen.EDIT_HOME -> {
                EditHomeScreen(
                    profile = profile,
                    apps = apps.value,
                    viewModel = viewModel,
                    isPro = isPro,
                    openProScreen = remember(navigateTo) { { navigateTo(Screen.PRO_ACTIVATION) } },
                    navigate = navigateTo,
                    onBack = remember(navigateTo) { { navigateTo(Screen.HOME) } },
                )
            }
            // onBack is remembered on the navigation state object, so the lambda stays the same
            // while that MutableState does. Each call reads its current value when the user goes
            // back.
            Screen.APPEARANCE -> {
                AppearanceScreen(
                    appearance = profile.appearance,
                    viewModel = viewModel,
                    isPro = isPro,
                    openProScreen = remember(navigateTo) { { navigateTo(Screen.PRO_ACTIVATION) } },
                    onBack = remember(navigation) {
                        { navigation.value = navigation.value.back(Screen.HOME) }
                    },
                )
            }
            Screen.WEATHER -> WeatherSettingsScreen(
                profile = profile,
                viewModel = viewModel,
            )
            // The wallpaper screen receives navigateTo itself as openProScreen, so that screen
            // chooses which Screen to open.
            Screen.WALLPAPER -> {
                WallpaperScreen(
                    appearance = profile.appearance,
                    viewModel = viewModel,
                    isPro = isPro,
                    openProScreen = navigateTo,
                )
            }
            // The selected tag is read straight from the repository. A selection is handed to
            // selectLanguage, which stores the tag and recreates the activity.
            Screen.LANGUAGE -> {
                LanguageSettingsScreen(
                    selectedLanguageTag = languageRepository.selectedTag,
                    onSelectLanguage = remember(context, viewModel, animatedContentScope, languageRepository) {
                        { tag -> selectLanguage(context, viewModel, animatedContentScope, languageRepository, tag) }
                    },
                    onBack = remember(navigation) { { navigation.value = navigation.value.back(Screen.HOME) } },
                )
            }
            Screen.PROFILES -> {
                ProfilesScreen(
                    configuration = visibleConfiguration,
                    viewModel = viewModel,
                    isPro = isPro,
                    openProScreen = remember(navigateTo) { { navigateTo(Screen.PRO_ACTIVATION) } },
                )
            }
            // onDone is keyed on displayedLanguageTag, so the callback always compares against the
            // tag currently on screen when deciding whether to recreate the activity.
            Screen.PORTABLE_BACKUP -> {
                PortableBackupScreen(
                    configuration = configuration,
                    onBack = remember(navigation) {
                        { navigation.value = navigation.value.back(Screen.HOME) }
                    },
                    onDone = remember(
                        viewModel,
                        navigation,
                        languageRepository,
                        displayedLanguageTag,
                        context,
                    ) {
                        {
                            finishPortableBackup(
                                viewModel = viewModel,
                                languageRepository = languageRepository,
                                previousLanguageTag = displayedLanguageTag,
                                context = context,
                                navigation = navigation,
                            )
                        }
                    },
                    onExport = remember(viewModel) { viewModel::exportConfiguration },
                    onPreviewImport = remember(viewModel) { viewModel::previewImport },
                )
            }
            Screen.HIDDEN_APPS -> {
                HiddenAppsScreen(
                    profile = profile,
                    apps = apps.value,
                    viewModel = viewModel,
                )
            }
            Screen.ANDROID_TV_HOME -> {
                AndroidTvHomeScreen(
                    viewModel = viewModel,
                    installState = launcherManagerInstallState,
                    onInstallLauncherManager = installLauncherManager,
                )
            }
            Screen.FIRE_TV -> FireTvSetupScreen(viewModel)
            Screen.SYSTEM_SETTINGS -> SystemSettingsScreen(
                viewModel = viewModel,
                openScreen = navigateTo,
            )
            Screen.SETTINGS -> {
                SettingsScreen(
                    profile = profile,
                    viewModel = viewModel,
                    openScreen = navigateTo,
                    licenseStatus = licenseStatus,
                )
            }
            // onRefresh is keyed on isPro, so a change in license status yields a new lambda that
            // loads installs with the new flag.
            Screen.APK_INSTALLS -> {
                TvApkInstallScreen(
                    isPro = isPro,
                    state = apkInstallState,
                    onRefresh = remember(loadApkInstalls, isPro) {
                        { loadApkInstallsFor(loadApkInstalls, isPro) }
                    },
                    onDownload = downloadApkInstall,
                    onInstall = openApkInstaller,
                    onDismiss = dismissApkInstall,
                )
            }
            Screen.ABOUT -> AboutScreen()
            // Pro activation can jump to device sync, which is the only place this file opens
            // DEVICE_SYNC from another screen.
            Screen.PRO_ACTIVATION -> {
                ProActivationScreen(
                    licenseStatus = licenseStatus,
                    viewModel = viewModel,
                    openDeviceSync = remember(navigateTo) { { navigateTo(Screen.DEVICE_SYNC) } },
                )
            }
        }
    }

    /**
     * Closes the portable backup flow. The activity is recreated only when the stored language tag
     * now differs from the one that was on screen, so an export or an import that keeps the
     * language goes back without a restart.
     */
    private fun finishPortableBackup(
        viewModel: LauncherViewModel,
        languageRepository: AppLanguageRepository,
        previousLanguageTag: String,
        context: Context,
        navigation: MutableState<LauncherNavigation<Screen>>,
    ) {
        // Refreshing first means the app list reflects any hidden or pinned packages an import
        // changed, even when no restart follows.
        viewModel.refreshApps()
        // Navigation goes back before the recreate so that, after the activity restarts in
        // the new language, the back stack no longer ends on the backup screen. Apps are refreshed
        // first because an import may have changed which packages the profile hides or pins.
        navigation.value = navigation.value.back(Screen.HOME)
        // Restart the activity so a changed language takes effect
        if (languageRepository.selectedTag.orEmpty() != previousLanguageTag) {
            // Example: if the displayed tag is "en" and an import stores "fr", the tags differ and
            // the activity is recreated. If the import keeps "en", the screen just goes back. When
            // no activity is found, the safe call skips recreation.
            context.findActivity()?.recreate()
        }
    }

    /**
     * Confirms that an activity exists before storing anything, so a tag is only saved when the
     * restart that applies it can follow.
     */
    private fun selectLanguage(
        context: Context,
        viewModel: LauncherViewModel,
        animatedContentScope: AnimatedContentScope,
        languageRepository: AppLanguageRepository,
        tag: String,
    ) {
        val activity = context.findActivity()
        // With no activity, nothing is stored and a fixed English message is shown instead of a
        // string resource.
        if (activity == null) {
            viewModel.showMessage("Cannot change language without an active TV screen.")
            return
        }
        // runCatching catches anything thrown by select. The activity is recreated only after
        // select returns normally; on failure, the localized restart error is shown and no restart
        // happens.
        runCatching { languageRepository.select(tag) }
            .onSuccess { activity.recreate() }
            .onFailure { viewModel.showMessage(context.getString(R.string.language_restart_error)) }
    }

    /**
     * Forwards the isPro value captured when the refresh lambda was remembered to the loader,
     * which decides what to fetch for that flag.
     */
    private fun loadApkInstallsFor(loadApkInstalls: (Boolean) -> Unit, isPro: Boolean) {
        loadApkInstalls(isPro)
    }
}
