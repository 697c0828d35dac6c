/*
 * Builds the scrolling list for Home-button setup: a focusable heading, the setup section, the
 * install item, a status item only when there is something to report, further settings and the
 * restore section. The install item only sets showDisclosure. The dialog's confirm button then
 * calls onInstallLauncherManager, so nothing downloads straight from the list. When the screen is
 * first composed, focus moves to the heading.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.update.LauncherManagerInstallUiState

/**
 * Launcher Manager setup for Android TV and Google TV. The download starts only after the user
 * accepts the disclosure.
 */
@Composable
fun AndroidTvHomeScreen(
    viewModel: LauncherViewModel,
    installState: LauncherManagerInstallUiState,
    onInstallLauncherManager: () -> Unit,
) {
    // The requester and interaction source are remembered, so the heading keeps the same objects
    // across recompositions; headingFocused passes its focus state to the heading item.
    val headingFocus = remember { FocusRequester() }
    val headingInteraction = remember { MutableInteractionSource() }
    val headingFocused = headingInteraction.collectIsFocusedAsState()
    // Because this is remembered, the dialog goes back to hidden whenever the screen leaves
    // composition.
    val showDisclosure = remember { mutableStateOf(false) }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = SettingsScreenPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { with(AndroidTvHomeScreenHeadingItem(headingFocus, headingInteraction, headingFocused)) { Content() } }
        item { SetupHomeButtonSection() }
        item { with(AndroidTvHomeScreenInstallItem(installState, viewModel, showDisclosure)) { Content() } }
        // The status item is added only when installState holds an error or a non-empty message,
        // so the list has no empty gap.
        if (installState.error != null || installState.message.isNotEmpty()) {
            item { with(AndroidTvHomeScreenInstallStatusItem(installState)) { Content() } }
        }
        item { with(AndroidTvHomeScreenSettingsItem(viewModel)) { Content() } }
        item { RestoreOriginalHomeSection() }
    }
    if (showDisclosure.value) {
        AlertDialog(
            onDismissRequest = { showDisclosure.value = false },
            confirmButton = {
                TextButton({
                    // Hides the dialog before the install starts, so the disclosure does not stay
                    // on screen while the install runs.
                    showDisclosure.value = false
                    onInstallLauncherManager()
                }) { Text("DOWNLOAD & INSTALL") }
            },
            dismissButton = { TextButton({ showDisclosure.value = false }) { Text(stringResource(R.string.action_cancel)) } },
            title = { Text("INSTALL LAUNCHER MANAGER?") },
            text = {
                Column {
                    Text(
                        "Launcher Manager 1.0.4 is a separate app by another developer. TVApplaunchЯ downloads it " +
                            "from its website and checks its size and SHA-256; Android then asks you to approve " +
                            "the install. Installing it does not change your Home app."
                    )
                    Row {
                        // These buttons open links without touching showDisclosure, so the dialog
                        // is still open afterwards.
                        TextButton(viewModel::openLauncherManagerSource) { Text("SOURCE") }
                        TextButton(viewModel::openLauncherManagerWebsite) { Text("WEBSITE") }
                    }
                }
            },
        )
    }
    // Keyed on Unit, so this runs once each time the screen enters composition. runCatching
    // swallows the exception that requestFocus throws when the requester is not yet attached to
    // the heading.
    LaunchedEffect(Unit) { runCatching { headingFocus.requestFocus() } }
}
