/*
 * Merges a website layout into the local launcher configuration and appearance. mergeRemoteLayout
 * rewrites only the active profile, filtering every app list to installed packages, and returns it
 * with the suggested packages still missing. withRemoteAppearance layers presentation, colours,
 * wallpaper and slideshow onto an Appearance, using local file URIs the caller has already saved.
 * Throughout, a remote value that is null keeps the local one.
 */
package com.calrerel.tvlauncher.model

/**
 * Merge result: the updated configuration plus website-suggested packages not installed here,
 * deduplicated, in website order.
 */
data class RemoteLayoutMerge(
    val configuration: LauncherConfiguration,
    val missingSuggestedPackages: List<String>
)

/**
 * Applies a website layout to the active profile only. Apps not installed here are skipped; rows
 * the website names are replaced or added, deleted ones removed, and local rows it does not name
 * are kept, as are hidden apps and every setting the layout leaves out.
 */
fun LauncherConfiguration.mergeRemoteLayout(
    layout: RemoteLauncherLayout,
    installedPackages: Set<String>
): RemoteLayoutMerge {
    /**
     * Other profiles are copied back unchanged at the end.
     */
    val active = activeProfile()
    /**
     * Drops uninstalled ids and repeats, keeping first-seen order: [a, x, a, b] with x missing
     * gives [a, b].
     */
    fun placed(ids: List<String>) = ids.filter { it in installedPackages }.distinct()
    val favourites = placed(layout.favourites)
    /**
     * If the website sends one id twice, associateBy keeps the last row.
     */
    val remoteRows = layout.rows.associateBy { it.id }
    /**
     * Only user rows can be deleted; system rows survive even if their id is listed. Local row
     * order is kept.
     */
    val kept = active.categories
        .filterNot { it.systemKind == null && it.id in layout.deletedRowIds }
        .map { row ->
            when {
                // The favourites system row mirrors the remote favourites list, so both stay in
                // step.
                row.systemKind == SystemRowKind.FAVOURITES -> row.copy(appPackages = favourites)
                // Other system rows stay as they are; user rows named by the website take its
                // title and apps but keep their local position.
                row.systemKind != null -> row
                else -> remoteRows[row.id]?.let { row.copy(title = it.title, appPackages = placed(it.appIds)) } ?: row
            }
        }
    /**
     * Rows neither deleted nor already present locally are appended after the kept rows, in
     * website order.
     */
    val added = layout.rows
        .filter { remote -> remote.id !in layout.deletedRowIds && kept.none { it.id == remote.id } }
        .map { AppRow(id = it.id, title = it.title, appPackages = placed(it.appIds)) }
    val actions = active.utilityActions
    /**
     * Hidden apps are only added to, never removed.
     */
    val merged = active.copy(
        favouritePackages = favourites,
        categories = kept + added,
        hiddenPackages = (active.hiddenPackages + layout.hiddenAppIds).distinct(),
        weatherCity = layout.launcherPresentation?.weatherCity ?: active.weatherCity,
        utilityActions = layout.utilityActions?.let {
            // Arguments are positional, so their order must follow the UtilityActions constructor;
            // each null toggle keeps its local value.
            UtilityActions(
                it.wifi ?: actions.wifi,
                it.bluetooth ?: actions.bluetooth,
                it.profiles ?: actions.profiles,
                it.search ?: actions.search,
            )
        } ?: actions,
        rowTileStyles = layout.rowTileStyles ?: active.rowTileStyles,
        tileOverrides = layout.tileOverrides ?: active.tileOverrides,
        previewChannelsPosition = layout.previewChannelsPosition ?: active.previewChannelsPosition,
    )
    /**
     * Suggestions [a, b, a] with b installed give [a].
     */
    return RemoteLayoutMerge(
        copy(profiles = profiles.map { if (it.id == active.id) merged else it }),
        layout.appSuggestions.filterNot { it in installedPackages }.distinct(),
    )
}

/**
 * Applies the website's presentation settings that are set, its colours and wallpaper unless
 * appearanceApply leaves them out, and the downloaded font. The URIs are of files already saved
 * on this TV; slideshow images that were not downloaded are left out.
 */
fun Appearance.withRemoteAppearance(
    layout: RemoteLauncherLayout,
    wallpaperUri: String?,
    fontUri: String?,
    slideshowUris: Map<String, String>
): Appearance {
    // Missing sections fall back to default-constructed objects, so the code below needs no null
    // checks on them.
    val apply = layout.appearanceApply ?: AppearanceApply()
    val p = layout.launcherPresentation ?: RemoteLauncherPresentation()
    // A null fontUri keeps the existing custom font.
    var result = copy(
        homeLayoutMode = p.homeLayoutMode ?: homeLayoutMode,
        dockRowId = p.dockRowId ?: dockRowId,
        showAllAppsButton = p.showAllAppsButton ?: showAllAppsButton,
        showEditHomeButton = p.showEditHomeButton ?: showEditHomeButton,
        showSystemSettingsButton = p.showSystemSettingsButton ?: showSystemSettingsButton,
        showRecentlyInstalled = p.showRecentlyInstalled ?: showRecentlyInstalled,
        showTvInputs = p.showTvInputs ?: showTvInputs,
        tileSize = p.tileSize ?: tileSize,
        tileStyle = p.tileStyle ?: tileStyle,
        labelStyle = p.labelStyle ?: labelStyle,
        rowDensity = p.rowDensity ?: rowDensity,
        cornerStyle = p.cornerStyle ?: cornerStyle,
        focusStyle = p.focusStyle ?: focusStyle,
        focusIntensity = p.focusIntensity ?: focusIntensity,
        focusAnimation = p.focusAnimation ?: focusAnimation,
        motionPreset = p.motionPreset ?: motionPreset,
        wallpaperPlaybackSpeed = p.wallpaperPlaybackSpeed ?: wallpaperPlaybackSpeed,
        fontPreset = p.fontPreset ?: fontPreset,
        showClock = p.showClock ?: showClock,
        showDate = p.showDate ?: showDate,
        showBranding = p.showBranding ?: showBranding,
        showAmbientAppColour = p.showAmbientAppColour ?: showAmbientAppColour,
        showVignette = p.showVignette ?: showVignette,
        showWeatherPanel = p.showWeatherPanel ?: showWeatherPanel,
        backgroundDarkness = p.backgroundDarkness ?: backgroundDarkness,
        largeHomeButtons = p.largeHomeButtons ?: largeHomeButtons,
        preferTvBanners = p.preferTvBanners ?: preferTvBanners,
        showPreviewChannels = p.showPreviewChannels ?: showPreviewChannels,
        homeHeaderStyle = p.homeHeaderStyle ?: homeHeaderStyle,
        brandingScale = p.brandingScale ?: brandingScale,
        showGreeting = p.showGreeting ?: showGreeting,
        greetingTitle = p.greetingTitle ?: greetingTitle,
        showRowTitles = p.showRowTitles ?: showRowTitles,
        favouritesTitle = p.favouritesTitle ?: favouritesTitle,
        recentTitle = p.recentTitle ?: recentTitle,
        showRecent = p.showRecent ?: showRecent,
        artworkScale = p.artworkScale ?: artworkScale,
        transparentAppTiles = p.transparentAppTiles ?: transparentAppTiles,
        showAppIcons = p.showAppIcons ?: showAppIcons,
        customFontUri = fontUri ?: customFontUri,
    )
    val colors = layout.colors
    // Only the accent falls back to its current value when its checked form is null; the other
    // colours take the checked result as is.
    if (apply.colors && colors != null) {
        result = result.copy(
            accentStyle = colors.accentStyle,
            customAccent = colors.checkedAccent() ?: customAccent,
            backgroundColor = colors.checkedBackgroundColor(),
            textColor = colors.checkedTextColor(),
            cardColor = colors.checkedCardColor(),
            headingTextColor = colors.checkedHeadingTextColor(),
            cardTextColor = colors.checkedCardTextColor(),
        )
    }
    if (apply.wallpaper && wallpaperUri != null) {
        // A downloaded wallpaper selects the custom wallpaper and clears adaptiveAccent.
        result = result.copy(wallpaperId = "custom", customWallpaperUri = wallpaperUri, adaptiveAccent = null)
    }
    // Presence is a separate flag, so a present but null slideshow clears the current one; slides
    // keep asset order, skipping ids without a saved URI: [a, b, c] with only a and c saved gives
    // two slides.
    if (apply.wallpaper && layout.wallpaperSlideshowPresent) {
        result = result.copy(
            wallpaperSlideshow = layout.wallpaperSlideshow?.let { show ->
                WallpaperSlideshow(
                    slides = show.assetIds.mapNotNull { id -> slideshowUris[id]?.let { WallpaperSlide(id, it) } },
                    intervalSeconds = show.intervalSeconds,
                    shuffle = show.shuffle,
                    transition = show.transition,
                )
            },
        )
    }
    return result
}
