/*
 * Uploads the installed-app list through the model's device sync repository and returns any
 * failure as a Result.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.TvInstalledAppsResponse

suspend fun sendInstalledAppsToStudioResult(
  model: LauncherViewModel,
): Result<TvInstalledAppsResponse> =
  runCatching { model.deviceSyncRepository.uploadInstalledAppsToStudio() }
