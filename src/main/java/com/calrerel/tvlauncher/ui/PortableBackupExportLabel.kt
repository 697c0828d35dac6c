/*
 * Shows the backup_export string resource, not a portable_ key, as one Text in a Row.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R

@Composable
internal fun RowScope.PortableBackupExportLabel() {
    Text(stringResource(R.string.backup_export))
}
