package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction
import com.calrerel.tvlauncher.ui.theme.LocalSquiffyAppearance
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import com.calrerel.tvlauncher.ui.theme.accentColor

/**
 * First run: a welcome, an optional choice of favourites from [apps], and the button that
 * finishes onboarding. On a short screen that button also sits at the top.
 */
@Composable
internal fun OnboardingScreen(apps: List<InstalledApp>, profile: LauncherProfile, model: LauncherViewModel) {
    var choosing by remember { mutableStateOf(false) }
    if (choosing) {
        val chosen = remember { mutableStateOf(profile.favouritePackages.toSet()) }
        AppSelectionDialogContent(
            title = stringResource(R.string.core_onboarding_choose),
            apps = apps,
            appearance = profile.appearance,
            dismiss = { choosing = false },
            onDone = {
                model.setFavourites(it)
                choosing = false
            },
            chosen = chosen,
        )()
        return
    }
    val finishFocus = remember { FocusRequester() }
    val chooseFocus = remember { FocusRequester() }
    val finishLabel = stringResource(
        if (profile.favouritePackages.isEmpty()) R.string.core_onboarding_skip else R.string.action_get_started,
    )
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val shortViewport = maxHeight < 520.dp
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 64.dp, vertical = 40.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            if (shortViewport) OnboardingCompleteTopAction(finishFocus, finishLabel, model)
            Text(stringResource(R.string.core_onboarding_heading), style = SquiffyType.screenHeading)
            Text(
                stringResource(R.string.core_onboarding_description),
                color = SquiffyColors.textSecondary,
                style = SquiffyType.body,
            )
            Text(
                stringResource(R.string.core_launchable_apps, apps.size),
                color = SquiffyColors.textMuted,
                style = SquiffyType.metadata,
            )
            TvWizardActionRow {
                TvWizardAction(
                    focusRequester = chooseFocus,
                    label = stringResource(R.string.core_onboarding_choose),
                    primary = false,
                    modifier = Modifier.height(48.dp),
                    onClick = { choosing = true },
                )
            }
            if (!shortViewport) OnboardingCompleteActionRow(finishFocus, finishLabel, model)
        }
        LaunchedEffect(shortViewport) { requestOnboardingFocus(shortViewport, finishFocus, chooseFocus) }
    }
}

/** A row of wizard buttons, left-aligned and evenly spaced. */
@Composable
internal fun TvWizardActionRow(content: @Composable RowScope.() -> Unit) =
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp), content = content)

/** A wizard button reachable through [focusRequester]; a [primary] one is filled with the accent. */
@Composable
internal fun TvWizardAction(
    focusRequester: FocusRequester,
    label: String,
    primary: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val accent = accentColor(LocalSquiffyAppearance.current)
    SquiffyInlineAction(
        label,
        onClick,
        modifier
            .widthIn(min = 220.dp)
            .focusRequester(focusRequester)
            .background(if (primary) accent.copy(alpha = 0.28f) else SquiffyColors.surface, RoundedCornerShape(10.dp)),
    )
}
