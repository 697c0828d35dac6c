/*
 * Builds the header cell of the home grid. It stacks the top bar, which gets the profile, pro
 * flag, weather fields, navigation callback and upgrade focus requester, above the TV inputs row.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.calrerel.tvlauncher.model.LauncherProfile

internal class GridHomeHeaderItem(
    private val profile: LauncherProfile,
    private val isPro: Boolean,
    private val temperature: Int?,
    private val city: String?,
    private val condition: String?,
    private val weatherError: String?,
    private val navigate: (Screen) -> Unit,
    private val upgradeFocus: FocusRequester,
) {
    @Composable
    fun LazyGridItemScope.Item() {
        Column {
            SquiffyTopBar(profile, isPro, temperature, city, condition, weatherError, navigate = navigate, upgradeFocus = upgradeFocus)
            // The inputs row is given the profile's showTvInputs appearance flag, not a separate
            // argument.
            TvInputsRow(profile.appearance.showTvInputs)
        }
    }
}
