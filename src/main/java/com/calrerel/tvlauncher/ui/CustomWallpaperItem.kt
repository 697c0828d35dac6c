/*
 * Renders the custom-wallpaper tile for a lazy grid. Its action depends on the Pro flag fixed at
 * construction: with Pro it opens the document picker filtered to images, and otherwise it
 * navigates to the Pro activation screen.
 */
package com.calrerel.tvlauncher.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

internal class CustomWallpaperItem(
    private val isPro: Boolean,
    private val picker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val navigate: (Screen) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // Both branches use the same 145 dp height that the built-in wallpaper tiles use, so the
        // grid row stays even.
        if (isPro) {
            // The picker receives an array of MIME filters, and the chosen Uri, or null, is
            // delivered to the callback registered with the launcher.
            SquiffyActionTile(
                title = "CUSTOM IMAGE",
                subtitle = "Choose from local storage",
                onClick = { picker.launch(arrayOf("image/*")) },
                modifier = Modifier.height(145.dp),
            )
        } else {
            SquiffyActionTile(
                title = "CUSTOM WALLPAPER · PRO",
                subtitle = "Activate Pro to use your own image",
                onClick = { navigate(Screen.PRO_ACTIVATION) },
                modifier = Modifier.height(145.dp),
            )
        }
    }
}
