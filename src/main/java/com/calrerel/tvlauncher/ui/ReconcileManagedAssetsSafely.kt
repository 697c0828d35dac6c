/*
 * Deletes synced assets that the current stored configuration no longer references, and discards
 * any failure along the way.
 */
package com.calrerel.tvlauncher.ui

import kotlinx.coroutines.flow.first

private suspend fun LauncherViewModel.reconcileManagedAssetsSafely() {
    runCatching {
        // Uses only the first configuration emitted, not later updates.
        val configuration = store.configuration.first()
        deviceSyncRepository.deleteUnreferencedAssets(referencedManagedAssetUris(configuration))
    }
}
