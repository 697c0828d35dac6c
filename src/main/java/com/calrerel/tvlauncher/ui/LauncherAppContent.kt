/*
 * Draws the launcher's root UI as layers in one full-screen Box: a wallpaper backdrop, then either
 * onboarding or the current screen, then a message banner and an update dialog on top. An app
 * context dialog is added after the Box. The current screen, the back-navigation flag, the open
 * app menu and the message all come in as state holders, and reading them during composition
 * drives what is shown. The screen-change animation and the backdrop motion both follow the
 * profile's motion preset, and both use focusAnimation when no preset is set.
 */
package com.calrerel.tvlauncher.ui

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.calrerel.tvlauncher.data.AppLanguageRepository
import com.calrerel.tvlauncher.data.TvApkInstall
import com.calrerel.tvlauncher.data.TvLicenseStatus
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherConfiguration
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.MotionPreset
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyMotion
import com.calrerel.tvlauncher.update.LauncherManagerInstallUiState
import com.calrerel.tvlauncher.update.TvApkInstallUiState
import com.calrerel.tvlauncher.update.TvUpdateUiState

/**
 * Bundles every value and callback the root UI needs so the caller can run it as a composable with
 * `content()`; all state is owned by the caller and only read or cleared here.
 */
internal class LauncherAppContent(
    private val profile: LauncherProfile,
    private val screen: Screen,
    private val configuration: LauncherConfiguration,
    private val model: LauncherViewModel,
    private val updateState: TvUpdateUiState,
    private val installUpdate: () -> Unit,
    private val laterUpdate: () -> Unit,
    private val appsState: State<List<InstalledApp>>,
    private val navigatingBackState: MutableState<Boolean>,
    private val isPro: Boolean,
    private val navigateTo: (Screen) -> Unit,
    private val licenseStatus: TvLicenseStatus,
    private val navigationState: MutableState<LauncherNavigation<Screen>>,
    private val visibleConfiguration: LauncherConfiguration,
    private val launcherManagerInstallState: LauncherManagerInstallUiState,
    private val installLauncherManager: () -> Unit,
    private val languageRepository: AppLanguageRepository,
    private val displayedLanguageTag: String,
    private val context: Context,
    private val apkInstallState: TvApkInstallUiState,
    private val loadApkInstalls: (Boolean) -> Unit,
    private val downloadApkInstall: (TvApkInstall) -> Unit,
    private val openApkInstaller: (TvApkInstall) -> Unit,
    private val dismissApkInstall: (TvApkInstall) -> Unit,
    private val appMenuState: MutableState<AppMenuState?>,
    private val messageState: State<String?>,
) {
    @Composable
    operator fun invoke() {
        // Box children are drawn in order, so the banner and update dialog paint over whatever
        // screen or onboarding is showing.
        Box(Modifier.fillMaxSize().background(SquiffyColors.background)) {
            val slideshow = profile.appearance.wallpaperSlideshow
            if (slideshow != null && slideshow.slides.isNotEmpty()) {
                // The slideshow counts as on home only when the HOME screen is shown after
                // onboarding. A null motion preset falls back to SUBTLE when focusAnimation is on
                // and OFF otherwise.
                WallpaperSlideshowBackdrop(
                    slideshow = slideshow,
                    onHome = screen == Screen.HOME && configuration.onboardingComplete,
                    preset = profile.appearance.motionPreset
                        ?: if (profile.appearance.focusAnimation) MotionPreset.SUBTLE else MotionPreset.OFF,
                    scrimAlpha = profile.appearance.backgroundDarkness,
                    showVignette = profile.appearance.showVignette,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                // Used when there is no slideshow or it has no slides; it animates only while the
                // HOME screen is current.
                WallpaperRenderer(
                    appearance = profile.appearance,
                    animate = screen == Screen.HOME,
                )
            }

            // Until onboarding is complete, the current screen is ignored and no navigation is
            // shown.
            if (!configuration.onboardingComplete) {
                OnboardingScreen(
                    apps = appsState.value,
                    profile = profile,
                    model = model,
                )
            } else {
                // The spec lambda is remembered per profile, so it is rebuilt only when the
                // profile changes. It reads navigatingBackState.value each time a transition
                // starts, so the back flag is always current.
                AnimatedContent(
                    targetState = screen,
                    transitionSpec = remember<AnimatedContentTransitionScope<Screen>.() -> ContentTransform>(profile) {
                        {
                            // No transition when navigating back or entering/leaving the Fire TV screen
                            if (navigatingBackState.value || targetState == Screen.FIRE_TV || initialState == Screen.FIRE_TV) {
                                EnterTransition.None togetherWith ExitTransition.None
                            } else {
                                when (profile.appearance.motionPreset) {
                                    MotionPreset.OFF -> EnterTransition.None togetherWith ExitTransition.None
                                    MotionPreset.SUBTLE -> fadeIn(tween(150)) togetherWith fadeOut(tween(150))
                                    // The offset lambdas get the full width. On a 1920 px wide
                                    // screen, the new screen starts 80 px to the right (1920 / 24)
                                    // and the old one moves 60 px left (1920 / 32), each while
                                    // fading.
                                    MotionPreset.SMOOTH ->
                                        (fadeIn(tween(260)) + slideInHorizontally(tween(260)) { it / 24 }) togetherWith
                                            (fadeOut(tween(220)) + slideOutHorizontally(tween(220)) { -it / 32 })
                                    // With no preset, focusAnimation decides between no transition
                                    // and a plain cross-fade lasting
                                    // SquiffyMotion.ContentTransition.
                                    null -> if (!profile.appearance.focusAnimation) {
                                        EnterTransition.None togetherWith ExitTransition.None
                                    } else {
                                        fadeIn(tween(SquiffyMotion.ContentTransition)) togetherWith fadeOut(tween(SquiffyMotion.ContentTransition))
                                    }
                                }
                            }
                        }
                    },
                    label = "screen",
                ) { target ->
                    ScreenContent(target, profile, model, isPro, navigateTo, licenseStatus, navigationState, visibleConfiguration, launcherManagerInstallState, installLauncherManager, configuration, languageRepository, displayedLanguageTag, context, apkInstallState, loadApkInstalls, downloadApkInstall, openApkInstaller, dismissApkInstall, appsState, appMenuState)
                }
            }
            // The banner is shown while a message is set and slides in and out at the bottom
            // centre.
            AnimatedVisibility(
                visible = messageState.value != null,
                modifier = Modifier.align(Alignment.BottomCenter),
            ) {
                // AnimatedVisibility keeps this content composed while it exits, when the message
                // is already null, so orEmpty supplies a non-null string for that phase.
                LauncherAppMessageBanner(message = messageState.value.orEmpty())
            }

            // The dialog stays up for as long as the update state holds an update; the install and
            // later callbacks decide what happens next.
            if (updateState.update != null) {
                TvUpdateDialog(
                    state = updateState,
                    onInstallClick = installUpdate,
                    onDismiss = laterUpdate,
                )
            }
        }
        // The dialog opens for whichever app menu is set. The dismiss lambda is remembered so the
        // same instance is passed on each recomposition, and clearing the state removes the
        // dialog.
        appMenuState.value?.let { menu ->
            AppContextDialog(
                menu = menu,
                profile = profile,
                model = model,
                onDismiss = remember { { appMenuState.value = null } },
            )
        }
    }
}
