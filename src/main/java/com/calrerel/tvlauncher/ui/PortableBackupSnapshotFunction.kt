/*
 * Suspend function object whose invoke returns the LauncherConfiguration from
 * viewModel.portableBackupSnapshot.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.LauncherConfiguration

private class PortableBackupSnapshotFunction(
    private val viewModel: LauncherViewModel,
) : suspend () -> LauncherConfiguration {
    override suspend fun invoke(): LauncherConfiguration = viewModel.portableBackupSnapshot()
}
