package com.calrerel.tvlauncher.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.ui.designsystem.SquiffySnackbar

/**
 * Reads the message on each composition; a null message draws nothing, though the animated
 * container may still be visible.
 */
private class LauncherSnackbarContent(
    private val messageState: State<String?>,
) : @Composable AnimatedVisibilityScope.() -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // Reading value inside composition makes this recompose when the message changes.
        messageState.value?.let { message ->
            SquiffySnackbar(
                message = message,
                modifier = Modifier.padding(
                    bottom = 30.dp,
                ),
            )
        }
    }
}
