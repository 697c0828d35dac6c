/*
 * Shows a horizontal row of TV input sources that the user can focus and click to launch. It draws
 * nothing unless it is visible and discovery has found at least one input. A refresh counter links
 * the pieces: lifecycle resume events and repository change callbacks both bump it, and an effect
 * keyed on it runs discovery again on the IO dispatcher. A click stores the repository's launch
 * result, and a non-null result appears as text under the row.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.data.TvInputSource
import com.calrerel.tvlauncher.data.TvInputsRepository
import com.calrerel.tvlauncher.ui.designsystem.SquiffySectionTitle
import com.calrerel.tvlauncher.ui.theme.LocalSquiffyAppearance
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import com.calrerel.tvlauncher.ui.theme.accentColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun TvInputsRow(
    visible: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // This return comes before any remember call, so hiding the row drops its state; showing it
    // again starts from an empty list and runs discovery again.
    if (!visible) return

    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on context, so a new context builds a new repository, which also restarts both effects
    // keyed on it.
    val repository = remember(context) { TvInputsRepository(context) }
    val inputs = remember { mutableStateOf<List<TvInputSource>>(emptyList()) }
    val launchError = remember { mutableStateOf<String?>(null) }
    // Only used as an effect key, never read for its value; each increment, for example 0 to 1,
    // starts a fresh discovery pass.
    val refreshToken = remember { mutableIntStateOf(0) }

    // The observer and subscription are set up together and released together in onDispose, so a
    // key change removes the old pair before the new one is added.
    DisposableEffect(repository, lifecycleOwner) {
        val lifecycleObserver =
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    // Adding an observer to an owner that is already resumed delivers ON_RESUME at
                    // once, so the counter usually becomes 1 just after the first composition and
                    // discovery runs a second time.
                    refreshToken.intValue += 1
                }
            }
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        val subscription = repository.observe { refreshToken.intValue += 1 }
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
            subscription.close()
        }
    }

    // A key change cancels any discovery still in flight; the cancelled withContext throws instead
    // of returning, so its stale list is never assigned.
    LaunchedEffect(repository, refreshToken.intValue) {
        inputs.value = withContext(Dispatchers.IO) { repository.discover() }
        // The error is cleared only when no inputs remain; with a non-empty list, an earlier
        // launch message survives refreshes.
        if (inputs.value.isEmpty()) {
            launchError.value = null
        }
    }

    // The effects above are already registered, so the row appears by itself once a later
    // discovery finds inputs.
    if (inputs.value.isEmpty()) return

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        SquiffySectionTitle(stringResource(R.string.inputs_title))
        Text(
            stringResource(R.string.inputs_description),
            color = SquiffyColors.textSecondary,
            style = SquiffyType.metadata,
        )

        LazyRow(
            contentPadding = PaddingValues(6.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Keying by id keeps each tile's remembered interaction source attached to its input
            // when the list reorders.
            items(
                inputs.value,
                key = TvInputSource::id,
            ) { source ->
                val interactionSource = remember { MutableInteractionSource() }
                val isFocused = interactionSource.collectIsFocusedAsState().value

                // Indication is null, so the border is the only focus cue: 2dp accent when
                // focused, otherwise 1dp secondary at 40% alpha. Padding comes after clickable, so
                // the whole padded tile is the click target.
                Text(
                    source.label,
                    modifier =
                        Modifier
                            .width(170.dp)
                            .background(
                                color = SquiffyColors.surface,
                                shape = RoundedCornerShape(12.dp),
                            ).border(
                                width = if (isFocused) 2.dp else 1.dp,
                                color =
                                    if (isFocused) {
                                        accentColor(LocalSquiffyAppearance.current)
                                    } else {
                                        SquiffyColors.textSecondary.copy(alpha = 0.4f)
                                    },
                                shape = RoundedCornerShape(12.dp),
                            ).clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                role = Role.Button,
                                onClick = { launchError.value = repository.launch(source) },
                            ).padding(20.dp),
                    color = SquiffyColors.textPrimary,
                    style = SquiffyType.body,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // The message stays until the next click returns null or discovery comes back empty.
        launchError.value?.let {
            Text(
                text = it,
                color = SquiffyColors.textSecondary,
                style = SquiffyType.body,
            )
        }
    }
}
