/*
 * Builds the edit-home list from the profile: a heading, one card per row that is not hidden, the
 * preview channels card at its saved index, then fixed action tiles. Four remembered states link
 * the row cards to the dialogs drawn after the list. EditHomeScreenRowItem receives them to open a
 * dialog, and each dialog's dismiss callback sets its state back to null. Which rows a Free user
 * may edit is worked out here from the profile's categories and passed down as a set of ids.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.MAX_FREE_USER_CATEGORIES
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType

/**
 * Edit home: a card per row (edit its apps, reorder, rename, move, delete) with the preview
 * channels card at its place, then add a category, reset, hidden apps, wallpaper and done. The
 * row cards open the selection, reorder and rename dialogs through the states below.
 */
@Composable
internal fun EditHomeScreen(
    profile: LauncherProfile,
    apps: List<InstalledApp>,
    viewModel: LauncherViewModel,
    isPro: Boolean,
    openProScreen: () -> Unit,
    navigate: (Screen) -> Unit,
    onBack: () -> Unit,
) {
    // Non-null while the app selection dialog for this row is open; the dialog's dismiss callback
    // clears it.
    val editingRow = remember { mutableStateOf<AppRow?>(null) }
    // Holds only the row id, so the reorder dialog looks the row up in the current profile below.
    // The dialog is not drawn if that id no longer exists.
    val reorderingRowId = remember { mutableStateOf<String?>(null) }
    // The typed name is shared by the row cards and RenameRowDialog, so it lives here rather than
    // inside the dialog.
    val rowNameDraft = remember { mutableStateOf("") }
    val renamingRow = remember { mutableStateOf<AppRow?>(null) }
    // The same rows movePreviewChannels counts, and the user rows Free may edit.
    val rows = profile.categories.filter { !it.hidden }
    // Only categories without a systemKind count, in profile order, and hidden ones are included,
    // unlike rows. With a cap of 3 and user rows A, B, C, D, row D is left out of the set.
    val freeRowIds = profile.categories.filter { it.systemKind == null }.take(MAX_FREE_USER_CATEGORIES).map { it.id }.toSet()
    // A stored position past the end, such as 7 with 4 rows, becomes 4, which puts the card after
    // the last row. A negative position becomes 0.
    val previewAt = profile.previewChannelsPosition.coerceIn(0, rows.size)
    val rowItem = EditHomeScreenRowItem(rows, profile, isPro, freeRowIds, openProScreen, viewModel, editingRow, reorderingRowId, rowNameDraft, renamingRow)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 48.dp, vertical = 27.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item("heading") {
            Column {
                Text(stringResource(R.string.nav_edit_home), style = SquiffyType.screenHeading)
                Text(stringResource(R.string.core_edit_intro), color = SquiffyColors.textSecondary, style = SquiffyType.body)
            }
        }
        // Runs one step past the last row so that index rows.size can place the preview card at
        // the end. No row is added on that step.
        for (index in 0..rows.size) {
            if (profile.appearance.showPreviewChannels && index == previewAt) {
                // The fixed key means at most one preview card exists, and it is shown only while
                // preview channels are on.
                item("preview") { EditHomeScreenPreviewItem(previewAt, rows, viewModel)(this) }
            }
            // Keyed by row id so each card keeps its state when rows are moved.
            if (index < rows.size) item(rows[index].id) { rowItem(this, index) }
        }
        item("add") { ProCategoryTile(profile, isPro, openProScreen, viewModel) }
        item("reset") {
            SquiffyActionTile(
                stringResource(R.string.core_reset_home),
                stringResource(R.string.core_reset_home_detail),
                { viewModel.resetActiveHomeLayout() },
                Modifier.fillMaxWidth(),
            )
        }
        item("hidden") { HiddenAppsTile(navigate) }
        item("wallpaper") { WallpaperTile(navigate) }
        item("done") { DoneTile(onBack) }
    }
    // The dialogs are composed after the list rather than inside it, so each one overlays the
    // screen while its state is set.
    editingRow.value?.let { row -> AppSelectionDialog(row, profile, apps, viewModel) { editingRow.value = null } }
    reorderingRowId.value?.let { id ->
        profile.categories.firstOrNull { it.id == id }?.let { row ->
            ReorderDialog(row, profile, apps, viewModel) { reorderingRowId.value = null }
        }
    }
    renamingRow.value?.let { row -> RenameRowDialog(row, rowNameDraft, viewModel) { renamingRow.value = null } }
}
