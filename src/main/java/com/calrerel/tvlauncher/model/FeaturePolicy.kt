/*
 * Decides which launcher features the free tier may keep and returns Pro-only settings to free
 * values. The private allow-sets for wallpapers, tile sizes and tile styles are shared by the
 * wallpaper check, Appearance.forTier and restrictFreeMutation. LauncherConfiguration.forTier
 * builds on Appearance.forTier: it trims the active profile's rows and then its appearance.
 * isWithinProOfflineGrace separately decides whether a past server-confirmed Pro status still
 * counts without a fresh check.
 */
package com.calrerel.tvlauncher.model

/**
 * LauncherConfiguration.forTier keeps this many user-made rows; system rows have their own cap of
 * two there.
 */
const val MAX_FREE_USER_CATEGORIES = 3
/**
 * Thirty days in milliseconds is 2,592,000,000, which exceeds Int.MAX_VALUE, so the Long literals
 * are needed to keep the product from overflowing.
 */
const val PRO_OFFLINE_GRACE_MS = 30L * 24L * 60L * 60L * 1000L

private val freeWallpaperIds = setOf("midnight", "ocean", "ember", "slate", "solid-dark", "solid-light")
private val freeTileSizes = setOf(TileSize.STANDARD, TileSize.LARGE)
private val freeTileStyles = setOf(TileStyle.MINIMAL, TileStyle.SOFT)

fun mayUseWallpaper(id: String, isPro: Boolean): Boolean =
    isPro || id in freeWallpaperIds

/**
 * Keeps only free capabilities for users on the free tier; Pro-only settings are reset to
 * free-tier values.
 */
fun Appearance.forTier(isPro: Boolean): Appearance {
    // Pro appearances come back as the same instance, untouched.
    if (isPro) return this
    // Enum choices inside the free sets survive and others fall back, so a LARGE tile size is kept
    // while any size outside STANDARD and LARGE becomes STANDARD; the other listed fields are
    // forced to fixed values whatever was set.
    return copy(
        wallpaperId = wallpaperId.takeIf { it in freeWallpaperIds } ?: Appearance().wallpaperId,
        customWallpaperUri = null,
        wallpaperSlideshow = null,
        customFontUri = null,
        backgroundDarkness = 0.42f,
        accentStyle = accentStyle.takeIf { it == AccentStyle.OCEAN_BLUE || it == AccentStyle.BRAND_RED }
            ?: Appearance().accentStyle,
        adaptiveAccent = null,
        backgroundColor = null,
        textColor = null,
        cardColor = null,
        headingTextColor = null,
        cardTextColor = null,
        tileSize = tileSize.takeIf { it in freeTileSizes } ?: TileSize.STANDARD,
        tileStyle = tileStyle.takeIf { it in freeTileStyles } ?: TileStyle.SOFT,
        labelStyle = LabelStyle.ALWAYS_VISIBLE,
        rowDensity = RowDensity.BALANCED,
        showDate = false,
        showBranding = true,
        showAmbientAppColour = false,
        focusAnimation = true,
        focusIntensity = 1.0f,
        showVignette = true,
        homeHeaderStyle = HomeHeaderStyle.STUDIO,
        brandingScale = 0.7f,
        showGreeting = true,
        greetingTitle = "Welcome home.",
        showRowTitles = true,
        favouritesTitle = "Favourites",
        recentTitle = "Recent",
        showRecent = true,
        artworkScale = 1.0f,
        transparentAppTiles = false,
        showAppIcons = true,
    )
}

/**
 * Applies free-tier validation to a fully edited appearance: free choices from the edit are kept,
 * other settings are taken from [previous].
 */
fun Appearance.restrictFreeMutation(previous: Appearance): Appearance = copy(
    wallpaperId = wallpaperId.takeIf { it in freeWallpaperIds } ?: previous.wallpaperId,
    customWallpaperUri = previous.customWallpaperUri,
    wallpaperSlideshow = previous.wallpaperSlideshow,
    showPreviewChannels = showPreviewChannels,
    customFontUri = previous.customFontUri,
    backgroundDarkness = previous.backgroundDarkness,
    accentStyle = previous.accentStyle,
    adaptiveAccent = previous.adaptiveAccent,
    customAccent = previous.customAccent,
    backgroundColor = previous.backgroundColor,
    textColor = previous.textColor,
    cardColor = previous.cardColor,
    headingTextColor = previous.headingTextColor,
    cardTextColor = previous.cardTextColor,
    tileSize = tileSize.takeIf { it in freeTileSizes } ?: previous.tileSize,
    tileStyle = tileStyle.takeIf { it in freeTileStyles } ?: previous.tileStyle,
    labelStyle = previous.labelStyle,
    rowDensity = previous.rowDensity,
    showDate = previous.showDate,
    showBranding = previous.showBranding,
    showAmbientAppColour = previous.showAmbientAppColour,
    focusAnimation = previous.focusAnimation,
    focusIntensity = previous.focusIntensity,
    showVignette = previous.showVignette,
    homeHeaderStyle = previous.homeHeaderStyle,
    brandingScale = previous.brandingScale,
    showGreeting = previous.showGreeting,
    greetingTitle = previous.greetingTitle,
    showRowTitles = previous.showRowTitles,
    favouritesTitle = previous.favouritesTitle,
    recentTitle = previous.recentTitle,
    showRecent = previous.showRecent,
    artworkScale = previous.artworkScale,
    transparentAppTiles = previous.transparentAppTiles,
    showAppIcons = previous.showAppIcons,
)

fun LauncherConfiguration.forTier(isPro: Boolean): LauncherConfiguration {
    if (isPro) return this
    val profile = activeProfile()
    // Both filters keep list order and system rows go first, so rows [A, S1, B, C, D, S2, S3],
    // with S marking system rows, become [S1, S2, A, B, C].
    val systemRows = profile.categories.filter { it.systemKind != null }.take(2)
    val userRows = profile.categories.filter { it.systemKind == null }.take(MAX_FREE_USER_CATEGORIES)
    val trimmed = profile.copy(
        categories = systemRows + userRows,
        appearance = profile.appearance.forTier(isPro = false),
    )
    // Other profiles are dropped, and the active id points at the kept profile.
    return copy(profiles = listOf(trimmed), activeProfileId = trimmed.id)
}

fun isWithinProOfflineGrace(lastServerActive: Boolean, lastValidatedAt: Long, now: Long): Boolean {
    // A non-positive timestamp, or a clock reading earlier than the validation, never grants
    // grace.
    if (!lastServerActive || lastValidatedAt <= 0 || now < lastValidatedAt) return false
    // The bound is inclusive: validated at 1,000 with now at 2,592,001,000 still counts, and one
    // millisecond later does not.
    return now - lastValidatedAt <= PRO_OFFLINE_GRACE_MS
}
