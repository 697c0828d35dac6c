/*
 * Deletes unreferenced assets given the committed URI set, returning the repository's Int or any
 * caught failure as a Result.
 */
package com.calrerel.tvlauncher.ui

import kotlin.Result
import kotlin.jvm.internal.Ref

internal suspend fun LauncherViewModel.reconcileCommittedAssets(
    committedAssetUris: Ref.ObjectRef<Set<String>>,
): Result<Int> = runCatching {
    deviceSyncRepository.deleteUnreferencedAssets(committedAssetUris.element ?: emptySet())
}
