package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.calrerel.tvlauncher.model.Appearance

/**
 * Grid item that cycles the artwork scale and shows it as a percentage.
 */
internal class AppearanceArtworkScaleItem(
    private val appearance: Appearance,
    private val viewModel: LauncherViewModel,
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override operator fun invoke(itemScope: LazyGridItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C3746@195166L162,3746@195086L242:LauncherApp.kt#mi4hqm")
        if (changed and 17 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(76329954, changed, -1, "com.calrerel.tvlauncher.ui.AppearanceScreen.<anonymous>.<anonymous>.<anonymous> (LauncherApp.kt:3746)")
        }
        // The scale is shown as a whole percent, truncated: 0.75 becomes "75%".
        val value = "${(appearance.artworkScale * 100).toInt()}%"
        composer.startReplaceGroup(-357733873)
        sourceInformation(composer, "CC(remember):LauncherApp.kt#9igjgp")
        // Keyed on the view model only; the scale is read inside the update, so each click steps
        // from the latest stored value.
        val invalid = composer.changedInstance(viewModel)
        var remembered = composer.rememberedValue()
        if (invalid || remembered == Composer.Companion.Empty) {
            remembered = {
                viewModel.updateAppearance {
                    val cur = artworkScale
                    // Steps up by 10% and wraps back to 40% once full size is reached
                    val next = if (cur >= 1f) 0.4f else (cur + 0.1f).coerceAtMost(1f)
                    copy(artworkScale = next)
                }
                Unit
            }
            composer.updateRememberedValue(remembered)
        }
        composer.endReplaceGroup()
        SquiffyCycleTile("ARTWORK SIZE", value, remembered as Function0<Unit>, composer, 6)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
