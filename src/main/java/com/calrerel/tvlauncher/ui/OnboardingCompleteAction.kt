/*
 * Shows one primary, 48 dp tall wizard button inside a TvWizardActionRow.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

@Composable
internal fun OnboardingCompleteActionRow(
    focusRequester: FocusRequester,
    finalPrimaryLabel: String,
    viewModel: LauncherViewModel
) {
    TvWizardActionRow {
        // The method reference calls setOnboardingComplete on the view model directly on click,
        // with no confirmation step in between.
        TvWizardAction(
            focusRequester = focusRequester,
            label = finalPrimaryLabel,
            primary = true,
            modifier = Modifier.height(48.dp),
            onClick = viewModel::setOnboardingComplete,
        )
    }
}
