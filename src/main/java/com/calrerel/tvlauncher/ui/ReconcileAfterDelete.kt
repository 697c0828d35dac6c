/*
 * Deletes assets that are not in the committed URI set, ignoring any failure and returning
 * nothing.
 */
package com.calrerel.tvlauncher.ui

import kotlin.jvm.internal.Ref

internal suspend fun LauncherViewModel.reconcileAfterDelete(
    committedAssetUris: Ref.ObjectRef<Set<String>>,
) {
    runCatching {
        deviceSyncRepository.deleteUnreferencedAssets(committedAssetUris.element)
    }
}
