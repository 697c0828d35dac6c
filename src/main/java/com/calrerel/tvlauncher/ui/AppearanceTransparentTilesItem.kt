package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.calrerel.tvlauncher.model.Appearance

/**
 * Grid item that toggles transparent backgrounds on app tiles.
 */
internal class AppearanceTransparentTilesItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override operator fun invoke(itemScope: LazyGridItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C3750@195437L111,3750@195362L186:LauncherApp.kt#mi4hqm")
        // When the caller reports no change and the composer may skip, the item keeps its previous
        // output.
        if (changed and 17 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1234256186, changed, -1, "com.calrerel.tvlauncher.ui.AppearanceScreen.<anonymous>.<anonymous>.<anonymous> (LauncherApp.kt:3750)")
        }
        val value = appearance.transparentAppTiles
        composer.startReplaceGroup(-357725252)
        sourceInformation(composer, "CC(remember):LauncherApp.kt#9igjgp")
        // Keyed on the view model only; the flag is read inside the update, so the toggle always
        // inverts the latest stored value rather than the one shown.
        val invalid = composer.changedInstance(viewModel)
        var remembered = composer.rememberedValue()
        if (invalid || remembered == Composer.Companion.Empty) {
            remembered = { viewModel.updateAppearance { copy(transparentAppTiles = !transparentAppTiles) }; Unit }
            composer.updateRememberedValue(remembered)
        }
        composer.endReplaceGroup()
        // The tile displays the value captured at composition; it updates on the next
        // recomposition after the view model changes it.
        SquiffyToggleTile("TRANSPARENT APP TILES", value, remembered as Function0<Unit>, composer, 6)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
