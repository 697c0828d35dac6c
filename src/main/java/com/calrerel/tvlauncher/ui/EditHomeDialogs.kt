/*
 * Holds the dialogs that edit one Home row: choosing its apps, reordering them and renaming it,
 * plus the icon shown in reorder lines. Each dialog reads the row's current packages through
 * homeRowPackages and writes back with a view model call. Choosing collects a set and stores it
 * only on DONE. Reordering stores every move at once. Renaming edits a draft owned by the caller.
 * Each dialog turns off the platform default width and sizes itself.
 */
package com.calrerel.tvlauncher.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.data.InstalledAppsRepository
import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.SystemRowKind
import com.calrerel.tvlauncher.model.homeRowPackages
import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Chooses the apps of a row, starting from its current ones; DONE stores them in that order. */
@Composable
internal fun AppSelectionDialog(
    row: AppRow,
    profile: LauncherProfile,
    apps: List<InstalledApp>,
    viewModel: LauncherViewModel,
    dismiss: () -> Unit,
) {
    // Seeded once per row id from the row's current packages, so a profile change during the edit
    // does not reset the selection.
    val chosen = remember(row.id) { mutableStateOf(profile.homeRowPackages(row).toSet()) }
    Dialog(dismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        // Hidden packages are left out of the apps offered.
        AppSelectionDialogContent(
            title = homeRowLabel(row, profile.appearance) ?: row.title,
            apps = apps.filter { it.packageName !in profile.hiddenPackages },
            appearance = profile.appearance,
            dismiss = dismiss,
            onDone = { packages ->
                if (row.systemKind == SystemRowKind.FAVOURITES) {
                    // The favourites row is stored through its own call; every other row is stored
                    // by its id.
                    viewModel.setFavourites(packages)
                } else {
                    viewModel.setRowApps(row.id, packages)
                }
                dismiss()
            },
            chosen = chosen,
        )()
    }
}

/** Moves a row's apps left or right, one step per press; every move is stored at once. */
@Composable
internal fun ReorderDialog(
    row: AppRow,
    profile: LauncherProfile,
    apps: List<InstalledApp>,
    viewModel: LauncherViewModel,
    dismiss: () -> Unit,
) {
    // Read again on every recomposition, so after a move the lines follow the stored order once
    // the profile updates.
    val packages = profile.homeRowPackages(row)
    // Looks up names by package; a package that is not installed has no entry.
    val appNames = apps.associateBy { it.packageName }
    // Remembered per row id, so the item lambdas keep one callback; it keeps the viewModel from
    // the first composition for that row.
    val onMove = remember(row.id) { { from: Int, to: Int -> viewModel.reorderApps(row.id, from, to) } }
    Dialog(dismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 80.dp, vertical = 28.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(SquiffyColors.backgroundElevated),
            contentPadding = PaddingValues(30.dp),
        ) {
            item("header") { ReorderDialogHeader(homeRowLabel(row, profile.appearance) ?: row.title, packages) }
            // Keyed by package, so a moved line keeps its identity and focus; the index passed
            // tells ReorderAppItem where it sits.
            items(packages.size, key = { packages[it] }) { ReorderAppItem(it, packages, appNames, onMove) }
            item("footer") { ReorderDialogFooter(dismiss) }
        }
    }
}

/** The app's icon in a reorder line; empty space until it loads or when there is none. */
@Composable
internal fun ReorderAppIcon(packageName: String) {
    val context = LocalContext.current
    // Loads on the IO dispatcher and is keyed on packageName, so a new package cancels the old
    // load and starts again; the value stays null until the load is done.
    val icon by produceState<Bitmap?>(null, packageName) {
        value = withContext(Dispatchers.IO) { loadAppIcon(InstalledAppsRepository(context), packageName) }
    }
    Box(Modifier.size(48.dp)) {
        // The fixed 48 dp box keeps the line's layout steady while no icon is drawn.
        icon?.let { Image(it.asImageBitmap(), contentDescription = null, modifier = Modifier.fillMaxSize()) }
    }
}

/** Edits the name of a user row in draft; SAVE renames the row. */
@Composable
internal fun RenameRowDialog(
    row: AppRow,
    draft: MutableState<String>,
    viewModel: LauncherViewModel,
    dismiss: () -> Unit,
) {
    // A fixed width: a wrap-content dialog window around the text field never settles its size.
    Dialog(dismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        // A fixed 560 dp width, as the comment above requires.
        Column(
            modifier = Modifier
                .width(560.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(SquiffyColors.backgroundElevated)
                .padding(26.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(stringResource(R.string.core_rename_row), style = SquiffyType.screenHeading)
            OutlinedTextField(
                value = draft.value,
                onValueChange = { draft.value = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                SquiffyInlineAction(stringResource(R.string.action_cancel), dismiss, Modifier.weight(1f))
                SquiffyInlineAction(
                    stringResource(R.string.action_save),
                    {
                        // Passes the draft as typed; no trimming or empty check is done here.
                        viewModel.renameRow(row.id, draft.value)
                        // Closes the dialog right after the rename is requested.
                        dismiss()
                    },
                    Modifier.weight(1f),
                )
            }
        }
    }
}
