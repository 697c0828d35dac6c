/*
 * Adapts LauncherViewModel.commitPortableRestore into a suspend function object, forwarding the
 * repository and preview unchanged and suspending until that call returns.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.data.PortableBackupPreview
import com.calrerel.tvlauncher.data.PortableBackupRepository

internal class CommitPortableRestoreFunction(
    private val viewModel: LauncherViewModel,
) : suspend (PortableBackupRepository, PortableBackupPreview) -> Unit {
    override suspend fun invoke(repository: PortableBackupRepository, preview: PortableBackupPreview) =
        viewModel.commitPortableRestore(repository, preview)
}
