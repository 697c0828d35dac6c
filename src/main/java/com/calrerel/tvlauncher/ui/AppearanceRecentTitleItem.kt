package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile

/**
 * Grid item that shows the recent-row title and opens the title editor for the "recent" key when
 * clicked.
 */
internal class AppearanceRecentTitleItem(
    private val appearance: Appearance,
    private val editingTitle: MutableState<String?>,
    private val titleDraft: MutableState<String>,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override operator fun invoke(itemScope: LazyGridItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C3743@194832L47,3742@194729L176:LauncherApp.kt#mi4hqm")
        // Skips the whole item when the caller reports no input change and the composer allows
        // skipping; the remembered click handler is then reused untouched.
        if (changed and 17 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-169477920, changed, -1, "com.calrerel.tvlauncher.ui.AppearanceScreen.<anonymous>.<anonymous>.<anonymous> (LauncherApp.kt:3742)")
        }
        val value = appearance.recentTitle
        // An empty title shows the "Hidden (empty)" placeholder instead of a blank value.
        val text = value.toString().ifEmpty { "Hidden (empty)" }
        composer.startReplaceGroup(-357744676)
        sourceInformation(composer, "CC(remember):LauncherApp.kt#9igjgp")
        // The click handler is rebuilt only when a different Appearance instance arrives, so it
        // always passes the current recentTitle, not one captured earlier.
        val invalid = composer.changedInstance(appearance)
        var remembered = composer.rememberedValue()
        if (invalid || remembered == Composer.Companion.Empty) {
            remembered = {
                appearanceScreenEditTitle(
                    editingTitle,
                    titleDraft,
                    "recent",
                    appearance.recentTitle,
                )
                Unit
            }
            composer.updateRememberedValue(remembered)
        }
        composer.endReplaceGroup()
        // The tile height is fixed at 126 dp for this item.
        SquiffyActionTile(
            label = "RECENT TITLE",
            value = text,
            onClick = remembered as Function0<Unit>,
            modifier = Modifier.height(126.dp),
            `$composer` = composer,
            `$changed` = 3078,
            `$default` = 112,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
