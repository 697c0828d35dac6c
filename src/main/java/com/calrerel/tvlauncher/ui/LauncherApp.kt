/*
 * Hosts the launcher's root. It holds navigation, the app menu and the back direction as
 * remembered state, reacts to outside request counters, and waits for the view model's startup
 * state before drawing anything else. Once startup arrives, it works out the Pro flag, the
 * tier-limited configuration, the active profile and its font. It then passes these, with the
 * update and APK install callbacks, to LauncherAppProviders. LauncherAppBody and ScreenContent
 * only forward their parameters to the content objects that draw the chosen screen.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.calrerel.tvlauncher.data.AppLanguageRepository
import com.calrerel.tvlauncher.data.TvApkInstall
import com.calrerel.tvlauncher.data.TvLicenseStatus
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.FontPreset
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherConfiguration
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.forTier
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.update.LauncherManagerInstallUiState
import com.calrerel.tvlauncher.update.TvApkInstallUiState
import com.calrerel.tvlauncher.update.TvUpdateUiState
import java.io.File

/**
 * The whole launcher: waits for the stored configuration and licence, then shows the profile as
 * the licence allows it. Each change of [fireSetupRequest] opens the Fire TV setup and each change
 * of [homeRequest] goes home.
 */
@Composable
internal fun LauncherApp(
    viewModel: LauncherViewModel,
    fireSetupRequest: Int,
    homeRequest: Int,
    updateState: TvUpdateUiState,
    onInstallUpdate: () -> Unit,
    onLaterUpdate: () -> Unit,
    apkInstallState: TvApkInstallUiState,
    onLoadPendingApk: (Boolean) -> Unit,
    onDownloadApk: (TvApkInstall) -> Unit,
    onOpenApkInstaller: (TvApkInstall) -> Unit,
    onClosePendingApk: (TvApkInstall) -> Unit,
    launcherManagerState: LauncherManagerInstallUiState,
    onInstallLauncherManager: () -> Unit,
) {
    val context = LocalContext.current
    // The navigation value is replaced whole on each move, which recomposes everything that reads
    // navigation.value.
    val navigation = remember { mutableStateOf(LauncherNavigation(Screen.HOME)) }
    // Records the direction of the last move: openScreen sets it to false and the back handler
    // sets it to true.
    val navigatingBack = remember { mutableStateOf(false) }
    val appMenu = remember { mutableStateOf<AppMenuState?>(null) }
    // Remembered without keys, so every recomposition passes the same lambda down; it only touches
    // remembered state.
    val openScreen: (Screen) -> Unit = remember {
        { target ->
            navigatingBack.value = false
            // HOME is given as the root here, as it is to back below.
            navigation.value = navigation.value.navigate(target, Screen.HOME)
        }
    }
    // A counter of 0 means no request was made yet.
    LaunchedEffect(fireSetupRequest) { if (fireSetupRequest > 0) openScreen(Screen.FIRE_TV) }
    // Keyed by the counter, so each increment from outside opens home again, even from another
    // screen deep in the stack.
    LaunchedEffect(homeRequest) { if (homeRequest > 0) openScreen(Screen.HOME) }
    // Disabled on home, so the back key there is left to other handlers instead of this one.
    BackHandler(enabled = navigation.value.screen != Screen.HOME) {
        navigatingBack.value = true
        navigation.value = navigation.value.back(Screen.HOME)
    }
    // Rebuilt only if the view model instance changes.
    val licensing = remember(viewModel) { TvLicensingController(viewModel) }
    HandleLauncherAppLifecycle(LocalLifecycleOwner.current, viewModel, licensing)
    val languageRepository = remember(context) { AppLanguageRepository(context) }
    // The activity is recreated whenever the language changes, so the tag read here is the one
    // on screen; "" stands for the system language.
    val displayedLanguageTag = remember(languageRepository) { languageRepository.selectedTag.orEmpty() }
    val apps = viewModel.apps.collectAsState()
    val message = viewModel.message.collectAsState()
    // Reading .value here means this whole function recomposes when startup changes.
    val startup = viewModel.startupState.collectAsState().value
    // Until the configuration and licence have loaded, only the background is drawn.
    if (startup == null) {
        Box(Modifier.fillMaxSize().background(SquiffyColors.background))
        return
    }
    val licenseStatus = startup.licenseStatus
    val isPro = licenseStatus.hasProAccess
    // Without Pro the screens see the free tier of the configuration; the stored one keeps every
    // setting for when Pro returns.
    val visibleConfiguration = startup.configuration.forTier(isPro)
    // Taken from the tier-limited configuration, so every screen below sees the profile with Free
    // limits applied.
    val profile = visibleConfiguration.activeProfile()
    // Keyed by both font settings, so the font file is read again only when one of them changes.
    val fontFamily = remember(profile.appearance.customFontUri, profile.appearance.fontPreset) {
        launcherFontFamily(profile.appearance)
    }
    // Both the stored configuration and the tier-limited visibleConfiguration are passed down.
    LauncherAppProviders(
        customFontFamily = fontFamily,
        profile = profile,
        screen = navigation.value.screen,
        configuration = startup.configuration,
        viewModel = viewModel,
        updateState = updateState,
        installUpdate = onInstallUpdate,
        laterUpdate = onLaterUpdate,
        apps = apps,
        navigatingBack = navigatingBack,
        isPro = isPro,
        openScreen = openScreen,
        licenseStatus = licenseStatus,
        navigation = navigation,
        visibleConfiguration = visibleConfiguration,
        launcherManagerInstallState = launcherManagerState,
        installLauncherManager = onInstallLauncherManager,
        languageRepository = languageRepository,
        displayedLanguageTag = displayedLanguageTag,
        context = context,
        apkInstallState = apkInstallState,
        loadApkInstalls = onLoadPendingApk,
        downloadApkInstall = onDownloadApk,
        openApkInstaller = onOpenApkInstaller,
        dismissApkInstall = onClosePendingApk,
        appMenu = appMenu,
        message = message,
    )
}

/** A custom font file wins; one that cannot be read falls back to the chosen preset. */
internal fun launcherFontFamily(appearance: Appearance): FontFamily =
    appearance.customFontUri
        ?.let { uri -> runCatching { FontFamily(Typeface.createFromFile(File(Uri.parse(uri).path!!))) }.getOrNull() }
        ?: when (appearance.fontPreset) {
            // A null URI, a URI without a path, where the !! throws inside runCatching, or a file
            // that fails to load all end up at this preset.
            FontPreset.SYSTEM -> FontFamily.Default
            FontPreset.SERIF -> FontFamily.Serif
            FontPreset.MONOSPACE -> FontFamily.Monospace
            // Condensed uses the platform's sans-serif-condensed family, created by name.
            FontPreset.CONDENSED -> FontFamily(Typeface.create("sans-serif-condensed", Typeface.NORMAL))
        }

/**
 * Passes every parameter unchanged, in order, to LauncherAppContent, then invokes the object it
 * returns as a composable.
 */
@Composable
internal fun LauncherAppBody(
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
) = LauncherAppContent(
    profile, screen, configuration, viewModel, updateState, installUpdate, laterUpdate, apps,
    navigatingBack, isPro, openScreen, licenseStatus, navigation, visibleConfiguration,
    launcherManagerInstallState, installLauncherManager, languageRepository, displayedLanguageTag,
    context, apkInstallState, loadApkInstalls, downloadApkInstall, openApkInstaller,
    dismissApkInstall, appMenu, message,
)()

/**
 * Passes its parameters to LauncherScreenContent, then invokes the result with this
 * AnimatedContentScope and target. The screen drawn is therefore the one the animation supplies,
 * not navigation.value.screen.
 */
@Composable
internal fun AnimatedContentScope.ScreenContent(
    target: Screen,
    profile: LauncherProfile,
    viewModel: LauncherViewModel,
    isPro: Boolean,
    navigateTo: (Screen) -> Unit,
    licenseStatus: TvLicenseStatus,
    navigation: MutableState<LauncherNavigation<Screen>>,
    visibleConfiguration: LauncherConfiguration,
    launcherManagerInstallState: LauncherManagerInstallUiState,
    installLauncherManager: () -> Unit,
    configuration: LauncherConfiguration,
    languageRepository: AppLanguageRepository,
    displayedLanguageTag: String,
    context: Context,
    apkInstallState: TvApkInstallUiState,
    loadApkInstalls: (Boolean) -> Unit,
    downloadApkInstall: (TvApkInstall) -> Unit,
    openApkInstaller: (TvApkInstall) -> Unit,
    dismissApkInstall: (TvApkInstall) -> Unit,
    apps: State<List<InstalledApp>>,
    appMenu: MutableState<AppMenuState?>,
) = LauncherScreenContent(
    profile, viewModel, isPro, navigateTo, licenseStatus, navigation, visibleConfiguration,
    launcherManagerInstallState, installLauncherManager, configuration, languageRepository,
    displayedLanguageTag, context, apkInstallState, loadApkInstalls, downloadApkInstall,
    openApkInstaller, dismissApkInstall, apps, appMenu,
)(this, target)
