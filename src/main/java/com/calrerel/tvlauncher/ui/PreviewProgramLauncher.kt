package com.calrerel.tvlauncher.ui

/**
 * Forwards a preview program launch to the view model; deepLinkUri may be null.
 */
internal class PreviewProgramLauncher(private val viewModel: LauncherViewModel) : (String, String?) -> Unit {
    override fun invoke(packageName: String, deepLinkUri: String?) {
        viewModel.launchPreviewProgram(packageName, deepLinkUri)
    }
}
