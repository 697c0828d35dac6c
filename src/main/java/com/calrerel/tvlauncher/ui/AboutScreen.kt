/*
 * Shows the app name, its tagline and the build's version name and code in one padded column,
 * using the same padding and heading as the other settings screens.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.BuildConfig
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType

@Composable
fun AboutScreen() {
    Column(Modifier.fillMaxSize().padding(SettingsScreenPadding)) {
        SettingsScreenHeading(stringResource(R.string.app_name), stringResource(R.string.launcher_tagline))
        // Both parts come from the build configuration: name 2.0 with code 20 reads "Version 2.0
        // (20)".
        Text(
            "Version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
            color = SquiffyColors.textSecondary,
            style = SquiffyType.body,
        )
    }
}
