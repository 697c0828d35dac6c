/*
 * Draws the last item of a reorder list: a 14 dp gap, then a full-width DONE action whose click
 * runs the caller's dismiss callback.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction

/**
 * The LazyItemScope receiver means it is called from inside a lazy list item.
 */
@Composable
fun LazyItemScope.ReorderDialogFooter(
    dismiss: () -> Unit
) {
    Spacer(Modifier.height(14.dp))
    SquiffyInlineAction(
        title = "DONE",
        onClick = dismiss,
        modifier = Modifier.fillMaxWidth()
    )
}
