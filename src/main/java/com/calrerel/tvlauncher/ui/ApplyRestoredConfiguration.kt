/*
 * Replaces the stored settings with the sanitized restored configuration, but only if the store
 * still holds the configuration the restore started from.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.LauncherConfiguration

internal suspend fun LauncherViewModel.applyRestoredConfiguration(
    configuration: LauncherConfiguration,
    restored: LauncherConfiguration,
) {
    store.update { current ->
        check(current == configuration) {
            "Settings changed during restore. Select the backup again."
        }
        restored.sanitized()
    }
}
