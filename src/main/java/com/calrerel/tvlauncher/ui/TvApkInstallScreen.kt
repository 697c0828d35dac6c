package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.data.TvApkInstall
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile
import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import com.calrerel.tvlauncher.update.TvApkInstallUiState

/**
 * APKs queued in Studio for this TV. Loading with isPro false clears the list and leaves the
 * manager's Pro message, which is all a Free user sees.
 */
@Composable
fun TvApkInstallScreen(
    isPro: Boolean,
    state: TvApkInstallUiState,
    onRefresh: () -> Unit,
    onDownload: (TvApkInstall) -> Unit,
    onInstall: (TvApkInstall) -> Unit,
    onDismiss: (TvApkInstall) -> Unit,
) {
    LaunchedEffect(isPro) { onRefresh() }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = SettingsScreenPadding,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { SettingsScreenHeading("STUDIO APK INSTALLS", state.message) }
        state.error?.let { error -> item { Text(error, color = SquiffyColors.error, style = SquiffyType.body) } }
        if (isPro) {
            item { SquiffyInlineAction(if (state.isLoading) "CHECKING…" else "REFRESH", onRefresh) }
            items(state.installs, key = { it.id }) { install ->
                val detail = when (install.id) {
                    state.downloadingId -> "Downloading… ${state.downloadedBytes / 1024} KB / ${install.sizeBytes / 1024} KB"
                    state.verifiedInstallId -> "Verified · select to open Android's installer"
                    else -> "${install.sizeBytes / 1024} KB · ${install.createdAt} · select to download and verify"
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    SquiffyActionTile(
                        install.name,
                        detail,
                        { if (install.id == state.verifiedInstallId) onInstall(install) else onDownload(install) },
                        Modifier.fillMaxWidth().weight(1f),
                    )
                    SquiffyInlineAction("DISMISS", { onDismiss(install) })
                }
            }
        }
    }
}
