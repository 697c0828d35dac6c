package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.calrerel.tvlauncher.model.Appearance

/**
 * Grid item that toggles whether the recent row is shown.
 */
internal class AppearanceShowRecentItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override operator fun invoke(itemScope: LazyGridItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C3744@194983L65,3744@194927L121:LauncherApp.kt#mi4hqm")
        // When the caller reports no change and the composer may skip, the previous output and
        // remembered handler stay in place.
        if (changed and 17 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-46573983, changed, -1, "com.calrerel.tvlauncher.ui.AppearanceScreen.<anonymous>.<anonymous>.<anonymous> (LauncherApp.kt:3744)")
        }
        val value = appearance.showRecent
        composer.startReplaceGroup(-357739826)
        sourceInformation(composer, "CC(remember):LauncherApp.kt#9igjgp")
        // The handler is keyed on the view model only; it reads showRecent inside the update, so
        // it never acts on a stale Appearance.
        val invalid = composer.changedInstance(viewModel)
        var remembered = composer.rememberedValue()
        if (invalid || remembered == Composer.Companion.Empty) {
            // Flips the current stored value, so repeated clicks alternate on and off.
            remembered = { viewModel.updateAppearance { copy(showRecent = !showRecent) }; Unit }
            composer.updateRememberedValue(remembered)
        }
        composer.endReplaceGroup()
        SquiffyToggleTile("SHOW RECENT", value, remembered as Function0<Unit>, composer, 6)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
