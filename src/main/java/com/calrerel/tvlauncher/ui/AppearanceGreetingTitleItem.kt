/*
 * Draws the tile that starts editing the greeting text. It shows the text, or a hidden marker when
 * the text is empty. On click it passes the shared editing states, the "greeting" target key and
 * the current text to editTitle.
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
 * This class does not read the two MutableState fields itself; it only forwards them to editTitle.
 */
internal class AppearanceGreetingTitleItem(
    private val appearance: Appearance,
    private val editingTitle: MutableState<String?>,
    private val titleDraft: MutableState<String>,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        SquiffyActionTile(
            title = "GREETING TEXT",
            subtitle = appearance.greetingTitle.ifEmpty { "Hidden (empty)" },
            onClick = {
                editTitle(
                    editingTitle = editingTitle,
                    titleDraft = titleDraft,
                    target = "greeting",
                    initialValue = appearance.greetingTitle,
                )
            },
            modifier = Modifier.height(126.dp),
        )
    }
}
