/*
 * Chooses between two full-width tiles. A non-pro user who already has three or more custom
 * categories gets one that opens the pro flow. Everyone else gets one that adds a new category row
 * through the view model.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

@Composable
internal fun LazyItemScope.ProCategoryTile(
    profile: LauncherProfile,
    isPro: Boolean,
    openPro: () -> Unit,
    viewModel: LauncherViewModel,
) {
    // Only user-created categories (no system kind) count towards the free limit
    val customCount = profile.categories.count { it.systemKind == null }
    // Example: with isPro false and three custom categories, 3 >= 3 holds, so the pro tile shows;
    // with two, a row can still be added.
    if (!isPro && customCount >= 3) {
        SquiffyActionTile(stringResource(R.string.action_activate_pro), "Create more than three categories", openPro, Modifier.fillMaxWidth())
    } else {
        SquiffyActionTile(stringResource(R.string.core_add_row), "Create a custom category", {
            // Each click adds a row with this fixed title and no check for duplicates.
            viewModel.createRow("My Apps")
        }, Modifier.fillMaxWidth())
    }
}
