/*
 * Extension helpers that choose the visible home rows, the dock row, each row's packages and
 * title, and each tile's effective style. Changes return new profiles built with copy(), so
 * callers must keep the returned value. effectiveDockRow builds on visibleHomeRows, and
 * withCurrentPlacementStyles uses homeRowPackages to decide which tile overrides survive.
 */
package com.calrerel.tvlauncher.model

const val MAX_PROFILES = 6
const val MAX_RECENTS = 10

/** The dock actions the user has chosen to show, in their display order. */
fun Appearance.dockHomeActions(): List<DockHomeAction> =
  buildList {
    if (showAllAppsButton) add(DockHomeAction.ALL_APPS)
    if (showEditHomeButton) add(DockHomeAction.EDIT_HOME)
    // App settings cannot be hidden.
    add(DockHomeAction.APP_SETTINGS)
    if (showSystemSettingsButton) add(DockHomeAction.TV_SETTINGS)
  }

/**
 * Prefers the configured dock row if it is visible, then a visible favourites row, then the
 * favourites row even when it is hidden; first() throws if the profile has no favourites row at
 * all.
 */
fun LauncherProfile.effectiveDockRow(): AppRow =
  visibleHomeRows().firstOrNull { it.id == appearance.dockRowId }
    ?: visibleHomeRows().firstOrNull { it.systemKind == SystemRowKind.FAVOURITES }
    ?: categories.first { it.systemKind == SystemRowKind.FAVOURITES }

fun LauncherProfile.homeRowPackages(row: AppRow): List<String> =
  when (row.systemKind) {
    // Favourites and recent rows read the profile's own lists, so only user rows use their stored
    // appPackages.
    null -> row.appPackages
    SystemRowKind.FAVOURITES -> favouritePackages
    SystemRowKind.RECENT -> recentPackages
  }

fun Appearance.homeRowTitle(row: AppRow): String? {
  if (!showRowTitles) return null
  val title = when (row.systemKind) {
    null -> row.title
    SystemRowKind.FAVOURITES -> favouritesTitle
    SystemRowKind.RECENT -> recentTitle
  }
  // An empty title counts as no title.
  return title.ifEmpty { null }
}

fun LauncherProfile.visibleHomeRows(): List<AppRow> =
  categories.filter { category ->
    !category.hidden &&
      (category.systemKind != SystemRowKind.RECENT || appearance.showRecent)
  }

fun List<String>.move(from: Int, to: Int): List<String> {
  // Out-of-range or equal indices return the list unchanged; e.g. [a,b,c].move(0,2) removes a,
  // then inserts it at index 2, giving [b,c,a].
  if (from !in indices || to !in indices || from == to) return this
  return toMutableList().also { it.add(to, it.removeAt(from)) }
}

fun LauncherProfile.recordLaunch(packageName: String): LauncherProfile {
  // The launched package goes first and its old entry is dropped, so [b,a,c] after launching a
  // becomes [a,b,c], capped at MAX_RECENTS.
  val recents = (listOf(packageName) + recentPackages.filterNot { it == packageName })
    .take(MAX_RECENTS)

  return copy(
    recentPackages = recents,
    lastFocusPackage = packageName,
    categories = categories.map { category ->
      if (category.systemKind == SystemRowKind.RECENT) {
        category.copy(appPackages = recents)
      } else {
        category
      }
    },
  )
}

/** The tile's own override wins, field by field, over its row's style. */
fun LauncherProfile.effectiveTileStyle(rowId: String, appId: String): AppBoxStyle {
  val row = rowTileStyles.firstOrNull { it.rowId == rowId }?.style ?: AppBoxStyle()
  // With no tile override, the row's style is returned whole, or a default AppBoxStyle if the row
  // has none.
  val tile = tileOverrides.firstOrNull { it.rowId == rowId && it.appId == appId }?.style ?: return row
  return AppBoxStyle(
    tile.backgroundColor ?: row.backgroundColor,
    tile.textColor ?: row.textColor,
    tile.borderColor ?: row.borderColor,
    tile.cornerStyle ?: row.cornerStyle,
  )
}

/** Keeps row styles of rows that still exist and tile overrides of apps still placed in their row. */
fun LauncherProfile.withCurrentPlacementStyles(): LauncherProfile =
  copy(
    rowTileStyles = rowTileStyles.filter { style -> categories.any { it.id == style.rowId } },
    tileOverrides = tileOverrides.filter { tile ->
      categories.any { it.id == tile.rowId && tile.appId in homeRowPackages(it) }
    },
  )
