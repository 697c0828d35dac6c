/*
 * Materialises the sync's assets first, then collects the installed apps' package names and pairs
 * both; a failure in either step gives a failure Result.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.data.DownloadedTvAssets
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.TvDeviceSync
import kotlin.Result

internal suspend fun LauncherViewModel.stageDeviceSync(
    sync: TvDeviceSync,
): Result<Pair<DownloadedTvAssets, Set<String>>> = runCatching {
    deviceSyncRepository.materialiseAssets(sync) to
        installedApps.discover().map(InstalledApp::packageName).toSet()
}
