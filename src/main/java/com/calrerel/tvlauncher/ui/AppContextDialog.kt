package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.homeRowPackages

/**
 * The app menu. The app's place is looked up in the row the menu was opened from; without a row,
 * or when the app is no longer in it, only the actions that need no place are offered.
 */
@Composable
internal fun AppContextDialog(menu: AppMenuState, profile: LauncherProfile, model: LauncherViewModel, onDismiss: () -> Unit) {
    val row = profile.categories.firstOrNull { it.id == menu.rowId }
    val ordered = row?.let(profile::homeRowPackages).orEmpty()
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            AppContextDialogContent(menu, onDismiss, model, profile, row, ordered.indexOf(menu.app.packageName), ordered)
        }
    }
}
