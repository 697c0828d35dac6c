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
 * content. Only lambda_1 sets a colour, PortableText; the others take the content colour the
 * enclosing button supplies. lambda_6 also sets no style, so its text uses the ambient text style
 * rather than labelLarge.
 */
object `ComposableSingletons$PortableBackupScreenKt` {

    /**
     * Lambda-1: Back Button (OutlinedButton)
     * Parameters: RowScope Composable
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.language_back),
            color = PortableText,
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Lambda-2: Go to Portable Setup Button (Button)
     * Parameters: RowScope Composable
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.portable_go_to_setup),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Lambda-3: label shown while no backup folder is selected.
     * Parameters: RowScope Composable
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.portable_choose_backup_first),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Lambda-4: Refresh Backup Folder Button
     * Parameters: RowScope Composable
     */
    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.portable_refresh_backup_folder),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Lambda-5: Reset Backup Folder Button
     * Parameters: RowScope Composable
     */
    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.portable_reset_backup_folder),
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Lambda-6: Back label (OutlinedButton)
     * Parameters: RowScope Composable
     */
    internal val lambda_6: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.language_back)
        )
    }
}
