package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Face
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Pets
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material.icons.rounded.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.LauncherConfiguration
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile
import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction

/** One icon for each of the six avatar numbers a profile can have. */
private val profileAvatars = listOf(
    Icons.Rounded.Person, Icons.Rounded.Face, Icons.Rounded.Star,
    Icons.Rounded.Favorite, Icons.Rounded.Pets, Icons.Rounded.SportsEsports,
)

/**
 * Free keeps one usable profile (FeaturePolicy.forTier shows only the active one), so adding a
 * profile leads a Free user to Pro activation; the view model refuses the rest on Free.
 */
@Composable
fun ProfilesScreen(
    configuration: LauncherConfiguration,
    viewModel: LauncherViewModel,
    isPro: Boolean,
    openProScreen: () -> Unit,
) {
    // The id of the profile being renamed, "" while naming a new one, null with no dialog open.
    val naming = remember { mutableStateOf<String?>(null) }
    val draft = remember { mutableStateOf("") }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = SettingsScreenPadding,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { SettingsScreenHeading(stringResource(R.string.nav_profiles), stringResource(R.string.core_settings_profiles_detail)) }
        items(configuration.profiles, key = { it.id }) { profile ->
            val active = profile.id == configuration.activeProfileId
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                SquiffyActionTile(
                    profile.name,
                    if (active) "ACTIVE" else "SWITCH TO THIS PROFILE",
                    { viewModel.setProfile(profile.id) },
                    Modifier.weight(1f),
                    icon = profileAvatars[profile.avatar.coerceIn(0, profileAvatars.lastIndex)],
                )
                SquiffyInlineAction("RENAME", {
                    draft.value = profile.name
                    naming.value = profile.id
                })
                SquiffyInlineAction("AVATAR", { viewModel.setProfileAvatar(profile.id, (profile.avatar + 1) % profileAvatars.size) })
                if (!active) SquiffyInlineAction(stringResource(R.string.action_delete), { viewModel.deleteProfile(profile.id) })
            }
        }
        item {
            SquiffyActionTile(
                if (isPro) "ADD PROFILE" else "ADD PROFILE · PRO",
                if (isPro) "Up to six profiles, each with its own home" else "Activate Pro to add profiles",
                {
                    if (isPro) {
                        draft.value = ""
                        naming.value = ""
                    } else {
                        openProScreen()
                    }
                },
                Modifier.fillMaxWidth(),
            )
        }
    }
    val id = naming.value
    if (id != null) {
        TextEntryDialog(if (id.isEmpty()) "NEW PROFILE" else "RENAME PROFILE", draft, { naming.value = null }) {
            if (id.isEmpty()) viewModel.addProfile(draft.value) else viewModel.renameProfile(id, draft.value)
            naming.value = null
        }
    }
}
