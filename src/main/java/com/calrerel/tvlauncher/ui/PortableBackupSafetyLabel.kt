/*
 * Shows the portable_safety string resource as one Text within a Row.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R

@Composable
internal fun RowScope.PortableBackupSafetyLabel() {
    // Text uses its default styling, so the surrounding theme sets its look.
    Text(stringResource(R.string.portable_safety))
}
