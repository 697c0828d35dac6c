package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import com.calrerel.tvlauncher.update.TvUpdateUiState

/** Offers the update in [state]; the install button also starts or retries the download. */
@Composable
internal fun TvUpdateDialog(state: TvUpdateUiState, onInstallClick: () -> Unit, onDismiss: () -> Unit) {
    val update = state.update ?: return
    Dialog(onDismiss) {
        Column(
            Modifier.widthIn(max = 520.dp).background(SquiffyColors.backgroundElevated, RoundedCornerShape(24.dp)).padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Update available: ${update.versionName}", style = SquiffyType.screenHeading)
            Text(
                if (state.isDownloading) "Downloading… ${state.downloadedBytes * 100 / update.sizeBytes}%"
                else "${(update.sizeBytes + 1023) / 1024} KB download",
                color = SquiffyColors.textSecondary,
                style = SquiffyType.body,
            )
            state.error?.let { Text(it, color = SquiffyColors.error, style = SquiffyType.body) }
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                if (!state.isDownloading) SquiffyInlineAction("INSTALL UPDATE", onInstallClick, Modifier.weight(1f))
                SquiffyInlineAction("LATER", onDismiss, Modifier.weight(1f))
            }
        }
    }
}
