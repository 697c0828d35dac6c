/*
 * Holds a set of home-screen presentation settings as a kotlinx-serializable data class. Every
 * field is nullable and defaults to null, so a payload may carry any subset of them.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, decoding leaves any key missing from the input as null
 * instead of failing. homeLayoutMode is read through HomeLayoutModeSerializer rather than its
 * default serializer. No ranges are checked here, so Float values such as focusIntensity or
 * backgroundDarkness arrive exactly as sent.
 */
@Serializable
data class RemoteLauncherPresentation(
    @Serializable(with = HomeLayoutModeSerializer::class)
    val homeLayoutMode: HomeLayoutMode? = null,
    val dockRowId: String? = null,
    val showAllAppsButton: Boolean? = null,
    val showEditHomeButton: Boolean? = null,
    val showSystemSettingsButton: Boolean? = null,
    val showRecentlyInstalled: Boolean? = null,
    val showTvInputs: Boolean? = null,
    val tileSize: TileSize? = null,
    val tileStyle: TileStyle? = null,
    val labelStyle: LabelStyle? = null,
    val rowDensity: RowDensity? = null,
    val cornerStyle: CornerStyle? = null,
    val focusStyle: FocusStyle? = null,
    val focusIntensity: Float? = null,
    val focusAnimation: Boolean? = null,
    val motionPreset: MotionPreset? = null,
    val wallpaperPlaybackSpeed: Float? = null,
    val fontPreset: FontPreset? = null,
    val showClock: Boolean? = null,
    val showDate: Boolean? = null,
    val showBranding: Boolean? = null,
    val showAmbientAppColour: Boolean? = null,
    val showVignette: Boolean? = null,
    val showWeatherPanel: Boolean? = null,
    val backgroundDarkness: Float? = null,
    val largeHomeButtons: Boolean? = null,
    val preferTvBanners: Boolean? = null,
    val showPreviewChannels: Boolean? = null,
    val weatherCity: String? = null,
    val homeHeaderStyle: HomeHeaderStyle? = null,
    val brandingScale: Float? = null,
    val showGreeting: Boolean? = null,
    val greetingTitle: String? = null,
    val showRowTitles: Boolean? = null,
    val favouritesTitle: String? = null,
    val recentTitle: String? = null,
    val showRecent: Boolean? = null,
    val artworkScale: Float? = null,
    val transparentAppTiles: Boolean? = null,
    val showAppIcons: Boolean? = null,
)
