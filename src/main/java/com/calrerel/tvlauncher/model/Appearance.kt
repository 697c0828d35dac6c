package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

/**
 * User‑customisable look & feel. All fields have defaults.
 */
@Serializable
data class Appearance(
    val wallpaperId: String = "ocean",
    val customWallpaperUri: String? = null,
    val wallpaperSlideshow: WallpaperSlideshow? = null,
    val customFontUri: String? = null,
    val showWeatherPanel: Boolean = true,
    val backgroundDarkness: Float = 0.42f,
    val accentStyle: AccentStyle = AccentStyle.OCEAN_BLUE,
    val adaptiveAccent: Int? = null,
    /** Custom accent colour as an ARGB int. */
    val customAccent: Int = 0xFFD93732.toInt(),

    // individual colours, null when unset
    val backgroundColor: Int? = null,
    val textColor: Int? = null,
    val cardColor: Int? = null,
    val headingTextColor: Int? = null,
    val cardTextColor: Int? = null,

    // layout & style
    val tileSize: TileSize = TileSize.STANDARD,
    val tileStyle: TileStyle = TileStyle.SOFT,
    val preferTvBanners: Boolean = true,
    val showPreviewChannels: Boolean = false,
    val labelStyle: LabelStyle = LabelStyle.ALWAYS_VISIBLE,
    val rowDensity: RowDensity = RowDensity.BALANCED,
    val showClock: Boolean = true,
    val showDate: Boolean = false,
    val showBranding: Boolean = true,

    // toolbar
    val largeHomeButtons: Boolean = false,

    // motion & polish
    val showAmbientAppColour: Boolean = true,
    val focusAnimation: Boolean = true,
    val focusIntensity: Float = 1.0f,
    val showVignette: Boolean = true,
    val cornerStyle: CornerStyle = CornerStyle.ROUNDED,
    val focusStyle: FocusStyle = FocusStyle.TINT,
    val fontPreset: FontPreset = FontPreset.SYSTEM,
    val motionPreset: MotionPreset? = null,
    val wallpaperPlaybackSpeed: Float = 1.0f,

    // home header & titles
    val homeHeaderStyle: HomeHeaderStyle = HomeHeaderStyle.STUDIO,
    val brandingScale: Float = 0.7f,
    val showGreeting: Boolean = true,
    val greetingTitle: String = "Welcome home.",
    val showRowTitles: Boolean = true,
    val favouritesTitle: String = "Favourites",
    val recentTitle: String = "Recent",
    val showRecent: Boolean = true,

    // artwork
    val artworkScale: Float = 1.0f,
    val transparentAppTiles: Boolean = false,

    // icons, layout mode & customisable home buttons
    val showAppIcons: Boolean = true,
    @Serializable(with = HomeLayoutModeSerializer::class)
    val homeLayoutMode: HomeLayoutMode = HomeLayoutMode.ROWS,
    val dockRowId: String = "favourites",
    val showAllAppsButton: Boolean = true,
    val showEditHomeButton: Boolean = true,
    val showSystemSettingsButton: Boolean = true,
    val showRecentlyInstalled: Boolean = false,
    val showTvInputs: Boolean = false,
)
