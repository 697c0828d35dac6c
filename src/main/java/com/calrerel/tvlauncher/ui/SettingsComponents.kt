package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile
import com.calrerel.tvlauncher.ui.designsystem.squiffyTvFocus
import com.calrerel.tvlauncher.ui.theme.LocalSquiffyAppearance
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import com.calrerel.tvlauncher.ui.theme.accentColor

/** Padding of every settings screen, kept clear of the TV's overscan edge. */
internal val SettingsScreenPadding = PaddingValues(horizontal = 58.dp, vertical = 36.dp)

/** Span of a grid item that takes a whole line. */
internal val fullLine: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(maxLineSpan) }

/** Title of a settings screen with an optional line below it. */
@Composable
internal fun SettingsScreenHeading(title: String, detail: String? = null) {
    Column(Modifier.padding(bottom = 18.dp)) {
        Text(title, color = SquiffyColors.textHeading, style = SquiffyType.screenHeading)
        if (detail != null) Text(detail, color = SquiffyColors.textSecondary, style = SquiffyType.body)
    }
}

@Composable
fun SettingsGroupHeading(title: String) {
    Text(
        title,
        modifier = Modifier.padding(top = 18.dp, bottom = 8.dp),
        color = SquiffyColors.textMuted,
        style = SquiffyType.category,
    )
}

/** Settings row that opens another screen. */
@Composable
fun SettingsNavigationRow(title: String, detail: String, icon: ImageVector, onClick: () -> Unit) {
    SettingsRow(title, Modifier, onClick) { accent ->
        Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(26.dp))
        SettingsRowText(title, detail)
        Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null, tint = SquiffyColors.textMuted)
    }
}

/** Settings row with an on/off switch; selecting the row calls onToggle. */
@Composable
fun SettingsToggleRow(
    title: String,
    description: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onToggle: () -> Unit,
) {
    SettingsRow(title, modifier, onToggle) {
        SettingsRowText(title, description)
        // The switch only shows the state; the row itself takes focus and clicks.
        Switch(checked = enabled, onCheckedChange = null)
    }
}

@Composable
private fun RowScope.SettingsRowText(title: String, detail: String) {
    Column(Modifier.weight(1f)) {
        Text(title, color = SquiffyColors.textPrimary, style = SquiffyType.settings)
        Text(detail, color = SquiffyColors.textSecondary, style = SquiffyType.body)
    }
}

@Composable
private fun SettingsRow(
    title: String,
    modifier: Modifier,
    onClick: () -> Unit,
    content: @Composable RowScope.(accent: Color) -> Unit,
) {
    val appearance = LocalSquiffyAppearance.current
    val accent = accentColor(appearance)
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val shape = RoundedCornerShape(14.dp)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .clip(shape)
            .background(if (focused) accent.copy(alpha = 0.18f) else SquiffyColors.surface.copy(alpha = 0.86f))
            .border(if (focused) 2.dp else 1.dp, if (focused) accent else Color.White.copy(alpha = 0.07f), shape)
            .clickable(interactionSource = source, indication = null, role = Role.Button, onClickLabel = title, onClick = onClick)
            .squiffyTvFocus(source, intensity = appearance.focusIntensity)
            .padding(horizontal = 22.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(18.dp),
    ) { content(accent) }
}

/** Grid tile that shows a setting as ON or OFF; selecting it calls onClick. */
@Composable
fun SquiffyToggleTile(title: String, checked: Boolean, onClick: () -> Unit) {
    SquiffyActionTile(title, if (checked) "ON" else "OFF", onClick, Modifier.fillMaxWidth().height(126.dp))
}

/** Grid tile that shows a setting's current value; selecting it steps to the next value. */
@Composable
fun SquiffyCycleTile(title: String, value: String, onClick: () -> Unit) {
    SquiffyActionTile(title, value, onClick, Modifier.fillMaxWidth().height(126.dp))
}

/** One-line text entry, used for titles, profile names and the weather city. */
@Composable
internal fun TextEntryDialog(title: String, draft: MutableState<String>, onDismiss: () -> Unit, onSave: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onSave) { Text(stringResource(R.string.action_save)) } },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.action_cancel)) } },
        title = { Text(title) },
        text = {
            OutlinedTextField(
                draft.value,
                { draft.value = it },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onSave() }),
            )
        },
    )
}
