package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.calrerel.tvlauncher.model.AccentStyle
import com.calrerel.tvlauncher.model.Appearance

/**
 * Grid item that cycles through every AccentStyle entry in declaration order.
 */
internal class AppearanceAccentStyleItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override operator fun invoke(itemScope: LazyGridItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C3757@195846L229,3757@195766L309:LauncherApp.kt#mi4hqm")
        if (changed and 17 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-988448312, changed, -1, "com.calrerel.tvlauncher.ui.AppearanceScreen.<anonymous>.<anonymous>.<anonymous> (LauncherApp.kt:3757)")
        }
        val styles = AccentStyle.entries
        // Underscores in the enum name become spaces for display, so a name such as A_B is shown
        // as "A B".
        val value = appearance.accentStyle.name.replace('_', ' ')
        composer.startReplaceGroup(-357712046)
        sourceInformation(composer, "CC(remember):LauncherApp.kt#9igjgp")
        // Keyed on the view model only; the current style is read inside the update, so each click
        // advances from the latest stored value.
        val invalid = composer.changedInstance(viewModel)
        var remembered = composer.rememberedValue()
        if (invalid || remembered == Composer.Companion.Empty) {
            // The modulo wraps the last entry back to the first. If the current style is not in
            // the list, indexOf gives -1 and the next style is the first entry.
            remembered = { viewModel.updateAppearance { copy(accentStyle = styles[(styles.indexOf(accentStyle) + 1) % styles.size]) }; Unit }
            composer.updateRememberedValue(remembered)
        }
        composer.endReplaceGroup()
        SquiffyCycleTile("ACCENT STYLE", value, remembered as Function0<Unit>, composer, 6)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
