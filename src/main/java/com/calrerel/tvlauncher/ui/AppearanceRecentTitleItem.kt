/*
 * Shows the recent-row title as an action tile with a placeholder when the title is empty; a click
 * passes the key "recent", the current title and the two shared editing states to editTitle.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

internal class AppearanceRecentTitleItem(
    private val appearance: Appearance,
    private val editingTitle: MutableState<String?>,
    private val titleDraft: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        // An empty title shows the placeholder instead of a blank subtitle.
        val text = appearance.recentTitle.ifEmpty { "Hidden (empty)" }
        // Keyed on appearance because the lambda captures recentTitle, so a new Appearance
        // rebuilds it and editing starts from the current title.
        val onClick = remember(appearance) {
            { editTitle(editingTitle, titleDraft, "recent", appearance.recentTitle) }
        }
        SquiffyActionTile(
            title = "RECENT TITLE",
            subtitle = text,
            onClick = onClick,
            modifier = Modifier.height(126.dp),
        )
    }
}
