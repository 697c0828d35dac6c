package com.calrerel.tvlauncher.ui

/**
 * Forwards a preview program launch to the view model; id may be null.
 */
internal class PreviewProgramLauncher(private val viewModel: LauncherViewModel) : (String, String?) -> Unit {
    override fun invoke(packageName: String, id: String?) {
        viewModel.launchPreviewProgram(packageName, id)
    }
}
