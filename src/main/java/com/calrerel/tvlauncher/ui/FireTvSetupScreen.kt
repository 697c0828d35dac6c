/*
 * Drives the Fire TV setup screen from flags read straight from FireTvHomeControl on each
 * composition, not from observable state. A shared revision counter makes those reads run again.
 * Reading it in composition subscribes the screen, and after a change the toggle items and the
 * connection watcher bump it, so the screen recomposes and rereads every flag. Each item class
 * gets the flags it renders. The items that change settings also get the context, the view model
 * and the revision.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import com.calrerel.tvlauncher.firetv.FireTvHomeControl
import kotlinx.coroutines.delay

/** The setup screens' revision counter; reading it in composition rereads the flags on each bump. */
internal fun readRevision(revision: MutableIntState): Int = revision.intValue

/**
 * A write that changes the value recomposes every scope that read it through readRevision; writing
 * the same value triggers nothing.
 */
internal fun writeRevision(revision: MutableIntState, value: Int) {
    revision.intValue = value
}

/**
 * Reading .value during composition subscribes the caller to the heading's focus changes.
 */
internal fun isHeadingFocused(headingFocused: State<Boolean>): Boolean = headingFocused.value

/** Action row of the Fire TV and Launcher Manager setup screens. */
@Composable
internal fun FireTvSetupAction(label: String, detail: String, icon: ImageVector, onClick: () -> Unit) =
    SettingsNavigationRow(label, detail, icon, onClick)

/**
 * Fire TV Home and Menu setup. The flags are read from FireTvHomeControl; every switch bumps the
 * revision so they are read again.
 */
@Composable
fun FireTvSetupScreen(viewModel: LauncherViewModel) {
    val context = LocalContext.current
    val revision = remember { mutableIntStateOf(0) }
    // The result is discarded. The read only subscribes this function, so that a bump reruns all
    // the flag reads below.
    readRevision(revision)
    val serviceEnabled = FireTvHomeControl.serviceEnabled(context)
    // A plain property read with no context, so the effect below polls it rather than observing
    // it.
    val connected = FireTvHomeControl.serviceConnected
    val redirect = FireTvHomeControl.redirectEnabled(context)
    val menu = FireTvHomeControl.menuEnabled(context)
    val boot = FireTvHomeControl.bootEnabled(context)
    val granted = FireTvHomeControl.hasAdbGrant(context)
    val headingFocus = remember { FocusRequester() }
    val headingInteraction = remember { MutableInteractionSource() }
    val headingFocused = headingInteraction.collectIsFocusedAsState()
    val commandInteraction = remember { MutableInteractionSource() }
    val commandFocused = commandInteraction.collectIsFocusedAsState()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = SettingsScreenPadding) {
        item { with(FireTvHeadingItem(headingFocus, headingInteraction, headingFocused)) { Content() } }
        item { with(ServiceStatusItem(serviceEnabled, connected, redirect, menu, granted)) { Content() } }
        item { with(HomeMenuSwitchesItem(granted, serviceEnabled, connected)) { Content() } }
        item { with(ServiceToggleItem(serviceEnabled, context, viewModel, revision)) { Content() } }
        item { with(HomeButtonItem(redirect, serviceEnabled, connected, granted, context, viewModel, revision)) { Content() } }
        item { with(FireTvSetupMenuToggleItem(menu, serviceEnabled, connected, granted, context, viewModel, revision)) { Item() } }
        item { with(LaunchOnBootItem(boot, context, revision)) { Content() } }
        item { SettingsGroupHeading("ONE-TIME ADB SETUP") }
        item { with(FireTvSetupCommandItem(commandInteraction, commandFocused)) { Item() } }
        item { with(FireTvSetupHomeItem(context, viewModel)) { Item() } }
        item { with(FireTvSetupSettingsItem(context, revision)) { Item() } }
    }
    // Initial focus goes to the heading. runCatching absorbs the exception requestFocus throws
    // when the requester is not attached yet.
    LaunchedEffect(Unit) { runCatching { headingFocus.requestFocus() } }
    // Fire OS starts the service a moment after it is enabled, so the flags are read again once
    // it has connected.
    LaunchedEffect(serviceEnabled, connected) {
        // There is nothing to wait for if the service is off, or if it was already connected at
        // composition.
        if (!serviceEnabled || connected) return@LaunchedEffect
        // Polls once a second until the service connects. A change to either key cancels the wait
        // and restarts the effect, for example when the service is switched off.
        while (!FireTvHomeControl.serviceConnected) delay(1_000)
        // One bump recomposes the screen, which then reads connected as true and restarts this
        // effect into its early return.
        writeRevision(revision, readRevision(revision) + 1)
    }
}
