/*
 * Reports launcher visibility and refreshes or releases licensing from lifecycle events, for as
 * long as this composable stays in composition.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

@Composable
internal fun HandleLauncherAppLifecycle(
    lifecycleOwner: LifecycleOwner,
    viewModel: LauncherViewModel,
    licensing: TvLicensingController
) {
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            viewModel.onLauncherVisibilityChanged(event == Lifecycle.Event.ON_RESUME)
            if (event == Lifecycle.Event.ON_RESUME) licensing.refresh()
            if (event == Lifecycle.Event.ON_DESTROY) licensing.dispose()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        object : DisposableEffectResult {
            // Runs when the owner changes or composition ends, so a replaced owner no longer
            // drives the view model.
            override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}
