package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R

/**
 * Each lambda is stored once in this object, so every recomposition reuses the same instance
 * instead of allocating a new one. The RowScope receivers let them be passed straight as button
 * content. Only backLabel sets a colour, PortableText; the others take the content colour the
 * enclosing button supplies. plainBackLabel also sets no style, so its text uses the ambient
 * text style rather than labelLarge.
 */
object PortableBackupButtonLabels {

    /**
     * Back button label (OutlinedButton).
     */
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.language_back),
            color = PortableText,
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Go to Portable Setup button label (Button).
     */
    internal val goToSetupLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.portable_go_to_setup),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Label shown while no backup folder is selected.
     */
    internal val chooseBackupFirstLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.portable_choose_backup_first),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Refresh Backup Folder button label.
     */
    internal val refreshFolderLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.portable_refresh_backup_folder),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Reset Backup Folder button label.
     */
    internal val resetFolderLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.portable_reset_backup_folder),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Back label without a style (OutlinedButton).
     */
    internal val plainBackLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.language_back)
        )
    }
}
