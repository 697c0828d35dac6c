/*
 * Shows the same primary 48 dp finish button with no TvWizardActionRow around it; a click calls
 * setOnboardingComplete on the view model.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

@Composable
internal fun OnboardingCompleteTopAction(
    focusRequester: FocusRequester,
    finalPrimaryLabel: String,
    viewModel: LauncherViewModel
) {
    TvWizardAction(
        focusRequester = focusRequester,
        label = finalPrimaryLabel,
        primary = true,
        modifier = Modifier.height(48.dp),
        onClick = viewModel::setOnboardingComplete
    )

}
