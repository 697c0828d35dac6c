package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.homeRowPackages
import com.calrerel.tvlauncher.ui.designsystem.isSelectKey

/**
 * The app menu. The app's place is looked up in the row the menu was opened from; without a row,
 * or when the app is no longer in it, only the actions that need no place are offered.
 */
@Composable
internal fun AppContextDialog(menu: AppMenuState, profile: LauncherProfile, model: LauncherViewModel, onDismiss: () -> Unit) {
    // A null or unknown rowId gives no row and an empty order.
    val row = profile.categories.firstOrNull { it.id == menu.rowId }
    val ordered = row?.let(profile::homeRowPackages).orEmpty()
    // The select key held to open the menu is still down: its repeats and release reach the menu
    // window and must not press its first action.
    val held = remember { booleanArrayOf(true) }
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        // A first key-down (repeat count 0) is a new press: it clears held and passes through.
        // Repeats and the release of the opening press are consumed while held, and that release
        // clears held.
        BoxWithConstraints(Modifier.fillMaxSize().onPreviewKeyEvent { e ->
            if (!isSelectKey(e.nativeKeyEvent.keyCode)) false
            else if (e.type == KeyEventType.KeyDown && e.nativeKeyEvent.repeatCount == 0) { held[0] = false; false }
            else held[0].also { if (e.type == KeyEventType.KeyUp) held[0] = false }
        }, contentAlignment = Alignment.Center) {
            // indexOf gives -1 when the app is not in the row, which is the case where no place is
            // known.
            AppContextDialogContent(menu, onDismiss, model, profile, row, ordered.indexOf(menu.app.packageName), ordered)
        }
    }
}
