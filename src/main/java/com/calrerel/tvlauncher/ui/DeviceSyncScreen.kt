/*
 * Collects the sync state, the licence status and the purchase state from the view model and
 * renders a list that depends on them. Without Pro the list stops after the heading and one
 * notice. With Pro it shows the sync message, then one of two branches. When a layout is pending,
 * it shows a review of it with apply and cancel. Otherwise it shows actions to fetch the website
 * layout or a backup for review, back up this profile and send the installed apps. Packages that
 * the sync state reports as not installed are listed last, each with a store link.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile
import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType

/**
 * Website sync for a Pro TV: a layout or backup is fetched for review and applied only on
 * confirmation. A Free TV sees only the Pro gate.
 */
@Composable
fun DeviceSyncScreen(viewModel: LauncherViewModel) {
    val state by viewModel.deviceSyncState.collectAsState()
    val license by viewModel.licenseStatus.collectAsState()
    val play by viewModel.playPurchaseState.collectAsState()
    // Seeded from the purchase's activation code, and reset to it, dropping anything typed,
    // whenever that code changes; a null code gives an empty field.
    val backupCode = remember(play.activationCode) { mutableStateOf(play.activationCode.orEmpty()) }
    // Remembered per view model, so every recomposition passes the same apply action.
    val apply = remember(viewModel) { ApplyPendingDeviceSync(viewModel) }
    // Recomputed only when the view model or Pro access changes; a null suffix leaves the heading
    // without the TV ID line.
    val deviceSuffix = remember(viewModel, license.hasProAccess) { viewModel.studioDeviceIdSuffix() }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = SettingsScreenPadding,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { SettingsScreenHeading(stringResource(R.string.nav_device_sync), deviceSuffix?.let { "TV ID ending $it" }) }
        if (!license.hasProAccess) {
            item { Text("PRO · Activate Pro on this TV to sync it with the website.", color = SquiffyColors.textSecondary, style = SquiffyType.settings) }
            // Ends the list builder here, so a Free TV gets neither the sync actions nor the
            // missing-package list.
            return@LazyColumn
        }
        item { Text(state.message, color = SquiffyColors.textSecondary, style = SquiffyType.body) }
        // Copied to a local, so the non-null check holds inside the item lambdas below.
        val pending = state.pendingLayout
        if (pending != null) {
            // Shows the source in upper case, or nothing after REVIEW when pendingSource is null.
            item { SettingsGroupHeading("REVIEW ${state.pendingSource.orEmpty().uppercase()}") }
            item {
                // Summarises the pending layout, such as "5 rows · 12 favourites · 3 files";
                // nothing is applied until the user confirms.
                Text(
                    "${pending.layout.rows.size} rows · ${pending.layout.favourites.size} favourites · ${pending.assets.size} files",
                    color = SquiffyColors.textPrimary,
                    style = SquiffyType.settings,
                )
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Applies through the remembered action, while cancel drops the pending review
                    // without changing the profile.
                    SquiffyInlineAction("APPLY TO THIS PROFILE", apply)
                    SquiffyInlineAction(stringResource(R.string.action_cancel), viewModel::cancelPendingDeviceSync)
                }
            }
        } else {
            // With no review pending, the screen offers the fetch, backup and send actions
            // instead.
            item {
                SquiffyActionTile(
                    "REVIEW WEBSITE LAYOUT",
                    "Fetch this TV's layout from Studio and review it before applying",
                    viewModel::loadWebsiteLayoutForReview,
                    Modifier.fillMaxWidth(),
                )
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedTextField(
                        backupCode.value,
                        { backupCode.value = it },
                        Modifier.weight(1f),
                        singleLine = true,
                        label = { Text("Activation code of the website backup") },
                    )
                    // Passes the field's text exactly as typed, without trimming.
                    SquiffyInlineAction("REVIEW BACKUP", { viewModel.loadWebsiteBackupForReview(backupCode.value) })
                }
            }
            item {
                SquiffyActionTile(
                    "BACK UP THIS PROFILE",
                    "Send the active profile's layout to Studio",
                    viewModel::backupActiveProfileToWebsite,
                    Modifier.fillMaxWidth(),
                )
            }
            item {
                SquiffyActionTile(
                    "SEND INSTALLED APPS",
                    stringResource(R.string.core_backup_send_warning),
                    viewModel::sendInstalledAppsToStudio,
                    Modifier.fillMaxWidth(),
                )
            }
        }
        // Joins the placed and suggested missing packages, placed ones first, and removes
        // duplicates, so a package named in both lists gets one tile.
        val missing = (state.missingPlacedPackages + state.missingSuggestedPackages).distinct()
        if (missing.isNotEmpty()) item { SettingsGroupHeading("NOT INSTALLED ON THIS TV") }
        // Each tile opens the store page for its own package.
        items(missing) { packageName ->
            SquiffyActionTile(packageName, "Open in the TV's app store", { viewModel.openSuggestedPackageMarket(packageName) }, Modifier.fillMaxWidth())
        }
    }
}
