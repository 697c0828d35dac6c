/*
 * A callable that applies SetAccentColorUpdate with its colour through the view model.
 */
package com.calrerel.tvlauncher.ui

internal class SetAccentColorAction(private val viewModel: LauncherViewModel, private val color: Int) : () -> Unit {
    override fun invoke() { viewModel.updateAppearance(SetAccentColorUpdate(color)) }
}
