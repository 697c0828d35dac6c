/*
 * Builds the body of an app's context menu dialog as a scrollable column of actions. Each action
 * calls a LauncherViewModel method with the app's package name, and most also close the dialog
 * through dismiss. The profile sets the favourite label and supplies the user rows offered as
 * targets. row, index and orderedPackages describe where the app sits, so move and remove actions
 * appear only when that position is known. Click lambdas are wrapped in remember, so each is
 * rebuilt only when one of its keys changes.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.SystemRowKind
import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType

@Composable
internal fun BoxWithConstraintsScope.AppContextDialogContent(
    state: AppMenuState,
    dismiss: () -> Unit,
    viewModel: LauncherViewModel,
    profile: LauncherProfile,
    row: AppRow?,
    index: Int,
    orderedPackages: List<String>,
) {
    // Width is 82% of the parent, capped at 480dp. Height is capped at 88% of maxHeight, which
    // comes from the BoxWithConstraintsScope receiver, and verticalScroll lets a longer list of
    // actions scroll. Padding is applied after the scroll modifier, so it scrolls with the
    // content.
    Column(
        Modifier
            .fillMaxWidth(0.82f)
            .widthIn(max = 480.dp)
            .heightIn(max = maxHeight * 0.88f)
            .clip(RoundedCornerShape(24.dp))
            .background(SquiffyColors.backgroundElevated)
            .verticalScroll(rememberScrollState())
            .padding(26.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            state.app.label,
            style = SquiffyType.screenHeading,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(8.dp))
        // dismiss runs before launchApp, so the dialog is closed before the launch request is
        // made.
        SquiffyInlineAction(
            "OPEN",
            remember(state, viewModel, dismiss) {
                {
                    dismiss()
                    viewModel.launchApp(state.app.packageName)
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        // The label shows the favourite state at composition time; pressing it flips that state
        // through toggleFavourite and then closes the dialog.
        val favourite = state.app.packageName in profile.favouritePackages
        SquiffyInlineAction(
            if (favourite) "REMOVE FAVOURITE" else "ADD TO FAVOURITES",
            remember(state, viewModel, dismiss) {
                {
                    viewModel.toggleFavourite(state.app.packageName)
                    dismiss()
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        // Position actions need a non-null row that is not the RECENT system row and an index of
        // zero or more; otherwise the whole block is skipped.
        if (row != null && row.systemKind != SystemRowKind.RECENT && index >= 0) {
            // With an orderedPackages list of size 3, index 0 shows only MOVE RIGHT, index 2 (the
            // lastIndex) shows only MOVE LEFT, and index 1 shows both.
            if (index > 0) {
                // Move actions never call dismiss, so the dialog stays open after a move. remember
                // is keyed on index, so a new index from the caller produces a new lambda with
                // updated targets.
                SquiffyInlineAction(
                    "MOVE LEFT",
                    remember(viewModel, row, index) {
                        { viewModel.reorderApps(row.id, index, index - 1) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            if (index < orderedPackages.lastIndex) {
                SquiffyInlineAction(
                    "MOVE RIGHT",
                    remember(viewModel, row, index) {
                        { viewModel.reorderApps(row.id, index, index + 1) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The FAVOURITES row gets no remove action here; the favourite toggle above covers
            // that row.
            if (row.systemKind != SystemRowKind.FAVOURITES) {
                SquiffyInlineAction(
                    "REMOVE FROM ${row.title}",
                    remember(viewModel, row, orderedPackages, state, dismiss) {
                        {
                            // List minus drops only the first occurrence of the package, and the
                            // result replaces the row's whole app list through setRowApps.
                            viewModel.setRowApps(row.id, orderedPackages - state.app.packageName)
                            dismiss()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        // Only user rows (systemKind null) other than the row the menu was opened from become
        // targets. If there are no such rows, no ADD TO actions are shown.
        profile.categories
            .filter { it.systemKind == null && it.id != state.rowId }
            .forEach { targetRow ->
                SquiffyInlineAction(
                    "ADD TO ${targetRow.title}",
                    remember(viewModel, state, targetRow, dismiss) {
                        {
                            viewModel.moveAppToRow(state.app.packageName, targetRow.id)
                            dismiss()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        SquiffyInlineAction(
            "HIDE APP",
            remember(viewModel, state, dismiss) {
                {
                    // The app is hidden first and the dialog is closed afterwards.
                    viewModel.hideApp(state.app.packageName)
                    dismiss()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            accent = SquiffyColors.error,
        )
        SquiffyInlineAction(
            "APP INFO",
            remember(viewModel, state, dismiss) {
                {
                    dismiss()
                    viewModel.openAppInfo(state.app.packageName)
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        // Opens the same app info screen as APP INFO; the text below points to the Storage & cache
        // section found there.
        SquiffyInlineAction(
            "STORAGE / CLEAR CACHE",
            remember(viewModel, state, dismiss) {
                {
                    dismiss()
                    viewModel.openAppInfo(state.app.packageName)
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        Text(
            "App info has Storage & cache, permissions and force stop. Uninstall asks for confirmation; system apps may not be removable.",
            color = SquiffyColors.textSecondary,
            style = SquiffyType.body,
        )
        // The uninstall action is left out for this one package name; every other app gets it.
        if (state.app.packageName != "com.applaunchr.tvlauncher") {
            SquiffyInlineAction(
                "UNINSTALL APP",
                remember(viewModel, state, dismiss) {
                    {
                        dismiss()
                        viewModel.requestUninstall(state.app.packageName)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                accent = SquiffyColors.error,
            )
        }
        // CANCEL passes dismiss directly, so it only closes the dialog and calls nothing on the
        // view model.
        SquiffyInlineAction(
            "CANCEL",
            dismiss,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
