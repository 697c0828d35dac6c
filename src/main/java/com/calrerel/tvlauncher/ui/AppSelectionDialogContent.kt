/*
 * Shows a full-screen, multi-select picker of installed apps as a rounded, elevated lazy grid. The
 * class is itself a composable function value, so a caller builds it with its inputs and then
 * invokes it. The grid has a full-width title row, then one compact, always-labelled tile per app,
 * then an actions row. The tiles and the actions row share the chosen set of package names: tiles
 * flip entries on click, and the actions row receives the set with dismiss and onDone.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LabelStyle
import com.calrerel.tvlauncher.model.TileSize
import com.calrerel.tvlauncher.ui.theme.SquiffyColors

/**
 * chosen is owned by the caller and is the only selection state here; this class replaces its
 * value on each click but never resets it.
 */
internal class AppSelectionDialogContent(
    private val title: String,
    private val apps: List<InstalledApp>,
    private val appearance: Appearance,
    private val dismiss: () -> Unit,
    private val onDone: (List<String>) -> Unit,
    private val chosen: MutableState<Set<String>>,
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // Adaptive columns fit as many cells at least 120dp wide as the width allows: with 800dp
        // left after padding and 16dp gaps, 6 columns fit, since 6*120 + 5*16 = 800.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(120.dp),
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 38.dp, vertical = 28.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(SquiffyColors.backgroundElevated),
            contentPadding = PaddingValues(30.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            content = remember(title, apps, appearance, dismiss, onDone) { { gridContent(apps, title, appearance, chosen, dismiss, onDone) } },
        )
    }

    private fun LazyGridScope.gridContent(
        apps: List<InstalledApp>,
        title: String,
        appearance: Appearance,
        chosen: MutableState<Set<String>>,
        dismiss: () -> Unit,
        onDone: (List<String>) -> Unit,
    ) {
        // The full-line span keeps the title on its own row whatever the column count.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 12.dp),
                color = SquiffyColors.textPrimary,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Package names are the item keys, so they must be unique within apps, because a lazy grid
        // rejects duplicate keys.
        items(
            count = apps.size,
            key = { apps[it].packageName },
        ) { index ->
            val app = apps[index]
            // The size and label overrides apply only inside this dialog, and a long press does
            // nothing.
            LauncherAppTile(
                app = app,
                appearance = appearance.copy(
                    tileSize = TileSize.COMPACT,
                    labelStyle = LabelStyle.ALWAYS_VISIBLE,
                ),
                checked = app.packageName in chosen.value,
                onClick = remember(app) { 
                    {
                        // Adds or removes this app's package from the selection
                        chosen.value = if (app.packageName in chosen.value) {
                            // Set difference: with {a, b} chosen, clicking b leaves {a}, and
                            // clicking c would give {a, b, c}.
                            chosen.value - app.packageName
                        } else {
                            chosen.value + app.packageName
                        }
                    }
                },
                onLongClick = remember { {} },
            )
        }
        item(span = { GridItemSpan(maxLineSpan) }) {
            // The same chosen state is passed, so the actions see the live selection; the built
            // object is then invoked with this item scope.
            AppSelectionActions(dismiss, onDone, chosen)(this)
        }
    }
}
