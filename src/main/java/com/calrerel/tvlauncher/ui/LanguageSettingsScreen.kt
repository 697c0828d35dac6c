/*
 * Shows the supported language tags from AppLanguageRepository as a four-column grid of tiles. A
 * heading and a line naming the current choice sit above the tiles. Each tile hands its tag to
 * onSelectLanguage. The selected tile is found by comparing tags with selectedLanguageTag, and a
 * null tag means the system language.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.data.AppLanguageRepository
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile
import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import java.util.Locale

/** Lists the app's languages; choosing one hands its tag to onSelectLanguage, which stores it. */
@Composable
fun LanguageSettingsScreen(
    selectedLanguageTag: String?,
    onSelectLanguage: (String) -> Unit,
    onBack: () -> Unit,
) {
    LazyVerticalGrid(
        GridCells.Fixed(4),
        Modifier.fillMaxSize(),
        contentPadding = SettingsScreenPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item(span = fullLine) {
            SettingsScreenHeading(stringResource(R.string.language_title), stringResource(R.string.language_description))
        }
        // A null tag shows the system-default string in place of a language name.
        item(span = fullLine) {
            Text(
                selectedLanguageTag?.let(::languageName) ?: stringResource(R.string.language_system_default),
                color = SquiffyColors.textSecondary,
                style = SquiffyType.settings,
            )
        }
        // Tiles follow the order of supportedTags.
        items(AppLanguageRepository.supportedTags) { tag ->
            SquiffyActionTile(
                languageName(tag),
                if (tag == selectedLanguageTag) "SELECTED" else tag.uppercase(Locale.ROOT),
                { onSelectLanguage(tag) },
                Modifier.fillMaxWidth(),
            )
        }
        item(span = fullLine) { SquiffyInlineAction(stringResource(R.string.language_back), onBack) }
    }
}

/** The language's own name for itself, e.g. "Deutsch" for "de". */
private fun languageName(tag: String): String =
    Locale.forLanguageTag(tag).let { locale -> locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) } }
