package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.RemoteLauncherRow
import com.calrerel.tvlauncher.model.TvDeviceSync

import kotlin.Result

private suspend fun LauncherViewModel.loadSyncLayoutResult(
    fetch: () -> TvDeviceSync,
): Result<Pair<TvDeviceSync, List<String>>> = runCatching {
    // Any exception from fetch or app discovery becomes a failed Result instead of propagating.
    val sync = fetch()
    // Deduplicating the missing ids means an app in both favourites and a row is listed once.
    val installedPackages = installedApps.discover().map { it.packageName }.toSet()
    // Pair the synced layout with the app ids it references that are not installed here.
    sync to (
        sync.layout.favourites + sync.layout.rows.flatMap(RemoteLauncherRow::appIds)
        ).filterNot(installedPackages::contains).distinct()
}
