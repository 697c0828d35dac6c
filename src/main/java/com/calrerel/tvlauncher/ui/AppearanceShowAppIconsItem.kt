package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.calrerel.tvlauncher.model.Appearance

/**
 * Grid item that toggles whether app icons are shown.
 */
internal class AppearanceShowAppIconsItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override operator fun invoke(itemScope: LazyGridItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C3753@195631L97,3753@195570L158:LauncherApp.kt#mi4hqm")
        // When the caller reports no change and the composer may skip, the item keeps its previous
        // output and handler.
        if (changed and 17 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1111352249, changed, -1, "com.calrerel.tvlauncher.ui.AppearanceScreen.<anonymous>.<anonymous>.<anonymous> (LauncherApp.kt:3753)")
        }
        val value = appearance.showAppIcons
        composer.startReplaceGroup(-357719058)
        sourceInformation(composer, "CC(remember):LauncherApp.kt#9igjgp")
        // Keyed on the view model only; showAppIcons is read inside the update, so each click
        // inverts the latest stored value.
        val invalid = composer.changedInstance(viewModel)
        var remembered = composer.rememberedValue()
        if (invalid || remembered == Composer.Companion.Empty) {
            remembered = { viewModel.updateAppearance { copy(showAppIcons = !showAppIcons) }; Unit }
            composer.updateRememberedValue(remembered)
        }
        composer.endReplaceGroup()
        SquiffyToggleTile("SHOW APP ICONS", value, remembered as Function0<Unit>, composer, 6)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
