/*
 * Disposal step for a long-press effect: cancels any pending long-click job and resets the press
 * tracker, so nothing fires after leaving composition.
 */
package com.calrerel.tvlauncher.ui.designsystem

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

private class LongPressDisposable(
    private val longPressJob: Ref.ObjectRef<MutableState<Job?>>,
    private val selectPress: RemoteSelectPress,
) : DisposableEffectResult {
    override fun dispose() {
        longPressJob.element.value?.cancel()
        selectPress.cancel()
    }
}
