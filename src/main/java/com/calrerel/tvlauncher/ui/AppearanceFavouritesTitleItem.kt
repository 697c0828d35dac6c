/*
 * Draws the tile that starts editing the favourites row title. It shows the current title, or a
 * hidden marker when the title is empty. On click it hands the two editing states, the
 * "favourites" target key and the current title to editTitle.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

/**
 * This class never reads editingTitle or titleDraft itself; it holds them only to pass them on to
 * editTitle.
 */
internal class AppearanceFavouritesTitleItem(
    private val appearance: Appearance,
    private val editingTitle: MutableState<String?>,
    private val titleDraft: MutableState<String>,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        SquiffyActionTile(
            title = "FAVOURITES TITLE",
            subtitle = appearance.favouritesTitle.ifEmpty { "Hidden (empty)" },
            onClick = {
                editTitle(
                    editingTitle = editingTitle,
                    titleDraft = titleDraft,
                    target = "favourites",
                    initialValue = appearance.favouritesTitle,
                )
            },
            modifier = Modifier.height(126.dp),
        )
    }
}
