/*
 * Draws one card in the home-screen row editor for the row at a given index. Which actions it
 * offers depends on the row's system kind, the Pro flag and the set of free row ids. Edit, reorder
 * and rename do not change data directly: they write the chosen row or its id into MutableState
 * holders owned by the caller. Move and delete go straight to the view model. The class captures
 * this shared state once, so the same instance can draw every index.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.SystemRowKind
import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType

internal class EditHomeScreenRowItem(
    private val items: List<AppRow>,
    private val profile: LauncherProfile,
    private val isPro: Boolean,
    private val freeRowIds: Set<String>,
    private val openPro: () -> Unit,
    private val viewModel: LauncherViewModel,
    private val editingRow: MutableState<AppRow?>,
    private val reorderingRowId: MutableState<String?>,
    private val rowNameDraft: MutableState<String>,
    private val renamingRow: MutableState<AppRow?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val row = items[index]
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(SquiffyColors.surface.copy(alpha = 0.75f))
                .padding(20.dp),
            verticalArrangement =
            Arrangement
                .spacedBy(12.dp),
        ) {
            Text(
                text =
                    homeRowLabel(row, profile.appearance) ?: when (row.systemKind) {
                        null -> row.title
                        SystemRowKind.FAVOURITES -> stringResource(R.string.core_favourites)
                        SystemRowKind.RECENT -> stringResource(R.string.core_recent)
                    },
                style = SquiffyType.category,
            )
            // Branch order matters. RECENT is tested first, so the recent row never shows the Pro
            // gate or edit actions.
            when {
                row.systemKind == SystemRowKind.RECENT ->
                    Text(
                        "Recently opened apps update automatically.",
                        color = SquiffyColors.textMuted,
                    )
                // Only user rows can be locked. For example, a non-Pro user with a row whose id is
                // missing from freeRowIds sees just the activation prompt.
                !isPro && row.systemKind == null && row.id !in freeRowIds -> {
                    Text("Activate Pro to edit this additional row.", color = SquiffyColors.textMuted)
                    SquiffyInlineAction(stringResource(R.string.action_activate_pro), openPro, Modifier.fillMaxWidth())
                }
                else -> {
                    // The favourites row counts the profile's favourite packages, not its own
                    // appPackages.
                    val list =
                        if (row.systemKind ==
                            SystemRowKind.FAVOURITES
                        ) {
                            profile.favouritePackages
                        } else {
                            row.appPackages
                        }
                    Text(
                        "${list.size} apps · shown in this order on Home",
                        color = SquiffyColors.textMuted,
                    )
                    SquiffyInlineAction(
                        stringResource(R.string.core_edit_apps),
                        remember(row) { { editingRow.value = row } },
                        Modifier.fillMaxWidth(),
                    )
                    // Reordering is offered only with two or more apps; a list of zero or one has
                    // no order to change.
                    if (list.size > 1) {
                        SquiffyInlineAction(
                            stringResource(R.string.core_reorder_apps),
                            remember(row) { { reorderingRowId.value = row.id } },
                            Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
            // This is the Pro gate's condition negated and limited to user rows. Locked rows and
            // both system rows get no rename, move or delete actions.
            if (row.systemKind == null && (isPro || row.id in freeRowIds)) {
                SquiffyInlineAction(
                    stringResource(R.string.core_rename_row),
                    remember(row) {
                        {
                            // The draft is seeded with the current title before the row is marked
                            // as being renamed, so the rename state starts from the existing name.
                            rowNameDraft.value = row.title
                            renamingRow.value = row
                        }
                    },
                    Modifier.fillMaxWidth(),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    SquiffyInlineAction(
                        stringResource(R.string.core_move_up),
                        remember(viewModel, row) { MoveRowUp(viewModel, row) },
                        Modifier.weight(1f),
                    )
                    SquiffyInlineAction(
                        stringResource(R.string.core_move_down),
                        remember(viewModel, row) { MoveRowDown(viewModel, row) },
                        Modifier.weight(1f),
                    )
                }
                // Deletion runs at once through the view model by id, with no confirmation step
                // here, and is drawn in the error colour.
                SquiffyInlineAction(
                    stringResource(R.string.core_delete_row),
                    remember(viewModel, row) { { viewModel.deleteRow(row.id) } },
                    Modifier.fillMaxWidth(),
                    SquiffyColors.error,
                )
            }
        }
    }
}
