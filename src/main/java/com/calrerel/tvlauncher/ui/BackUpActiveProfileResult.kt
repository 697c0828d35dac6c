/*
 * Replaces the remote device profile with the active profile, and returns any thrown failure as a
 * Result.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.LauncherProfile
import kotlin.Result

internal suspend fun LauncherViewModel.backUpActiveProfileResult(
    activeProfile: LauncherProfile,
): Result<Unit> = runCatching {
    deviceSyncRepository.replaceRemoteDeviceProfile(activeProfile)
}
