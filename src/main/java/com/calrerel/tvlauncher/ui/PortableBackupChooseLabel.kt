/*
 * Shows the portable_choose string resource as one Text within a Row.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R

@Composable
internal fun RowScope.PortableBackupChooseLabel() {
    // stringResource looks the text up again when the configuration's locale changes.
    Text(stringResource(R.string.portable_choose))
}
