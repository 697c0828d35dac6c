package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.ui.designsystem.SquiffySnackbar

/** The short message at the foot of the screen. */
@Composable
internal fun LauncherAppMessageBanner(message: String) =
    SquiffySnackbar(message = message, modifier = Modifier.padding(bottom = 30.dp))
