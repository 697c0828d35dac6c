/*
 * Draws the launcher's TV design-system pieces: app tiles, action tiles, inline buttons, section
 * titles, empty states and a snackbar. Each one reads LocalSquiffyAppearance for its accent,
 * corner, focus and motion settings. Interactive pieces own a MutableInteractionSource whose focus
 * state, read through collectIsFocusedAsState, selects their backgrounds, borders and underline
 * bars, and on tiles also drives the squiffyTvFocus scale. SquiffyAppTile also catches remote
 * select keys and routes key down, key up and a long-press timeout through a RemoteSelectPress, so
 * it can fire clicks and long clicks itself while combinedClickable handles other input.
 */
package com.calrerel.tvlauncher.ui.designsystem

import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.ViewConfiguration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calrerel.tvlauncher.model.AppBoxStyle
import com.calrerel.tvlauncher.model.CornerStyle
import com.calrerel.tvlauncher.model.FocusStyle
import com.calrerel.tvlauncher.model.LabelStyle
import com.calrerel.tvlauncher.model.MotionPreset
import com.calrerel.tvlauncher.model.TileStyle
import com.calrerel.tvlauncher.model.color
import com.calrerel.tvlauncher.ui.theme.LocalSquiffyAppearance
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyMotion
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import com.calrerel.tvlauncher.ui.theme.accentColor
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * True only when artwork is present and none of the overrides are set: no card colour, and no box
 * background, border or corner style. With any override the tile shows focus through its own
 * background and border instead. Example: hasArtwork true with boxStyle.borderColor set gives
 * false.
 */
fun usesArtworkFocusFrame(
    hasArtwork: Boolean,
    boxStyle: AppBoxStyle,
    hasCustomCardColor: Boolean = false,
): Boolean = hasArtwork &&
    !hasCustomCardColor &&
    boxStyle.backgroundColor == null &&
    boxStyle.borderColor == null &&
    boxStyle.cornerStyle == null

/**
 * Scales the modified node while the given interaction source reports focus, so the caller must
 * pass the same source it gives its clickable. Intensity is clamped to 0..2: SMOOTH at intensity 1
 * gives 1.015 and at most 1.03, while SUBTLE at intensity 2 gives 1.016.
 */
@Composable
fun Modifier.squiffyTvFocus(
    interactionSource: MutableInteractionSource,
    enabled: Boolean = true,
    intensity: Float = 1f,
): Modifier {
    val appearance = LocalSquiffyAppearance.current
    val isFocused by interactionSource.collectIsFocusedAsState()
    val motionPreset = appearance.motionPreset
    val focusedScale = when (motionPreset) {
        MotionPreset.OFF -> 1f
        MotionPreset.SUBTLE -> 1f + intensity.coerceIn(0f, 2f) * 0.008f
        MotionPreset.SMOOTH, null -> 1f + intensity.coerceIn(0f, 2f) * 0.015f
    }
    // SMOOTH grows over 280 ms and shrinks over 210 ms. With no preset, SquiffyMotion timings
    // apply only if focusAnimation is on, otherwise 0 ms makes the scale snap.
    val animationDuration = when (motionPreset) {
        MotionPreset.OFF -> 0
        MotionPreset.SUBTLE -> 170
        MotionPreset.SMOOTH -> if (isFocused) 280 else 210
        null -> if (appearance.focusAnimation) {
            if (isFocused) SquiffyMotion.NormalFocus else SquiffyMotion.FastFocus
        } else 0
    }
    // The target stays 1 unless the node is focused, enabled, and either has a preset or has
    // focusAnimation on. Under OFF the target is focusedScale, which is itself 1.
    val scale by animateFloatAsState(
        targetValue = if (isFocused && enabled && (motionPreset != null || appearance.focusAnimation)) {
            focusedScale
        } else 1f,
        animationSpec = tween(durationMillis = animationDuration),
        label = "squiffyFocusScale",
    )
    // A graphics-layer scale changes only drawing, not measured size, so neighbouring tiles do not
    // shift when one grows.
    return graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}

/**
 * A launcher tile showing the app's artwork, icon or initial, with an optional label below.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SquiffyAppTile(
    label: String,
    icon: Bitmap?,
    tileWidth: Dp,
    tileStyle: TileStyle,
    labelStyle: LabelStyle,
    highlighted: Boolean = false,
    glowColor: Color? = null,
    focusIntensity: Float = 1f,
    boxStyle: AppBoxStyle = AppBoxStyle(),
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    artwork: Bitmap? = null,
) {
    val appearance = LocalSquiffyAppearance.current
    val accent = accentColor(appearance)
    val source = remember { MutableInteractionSource() }
    // Holds the pending long-press timer so that key up, focus loss and disposal can all cancel
    // it.
    val longClickJob = remember { mutableStateOf<Job?>(null) }
    // Kept across recompositions so one select press is tracked from its key down to its key up or
    // timeout.
    val remotePress = remember { RemoteSelectPress() }
    val scope = rememberCoroutineScope()
    // Updated state lets a timer started earlier call the latest click and long-click lambdas
    // instead of the ones captured when the press began.
    val currentClick = rememberUpdatedState(onClick)
    val currentLongClick = rememberUpdatedState(onLongClick)
    // When the tile leaves composition, the pending timer is stopped and the press tracker is
    // reset, so no long click fires for a tile that is gone.
    DisposableEffect(remotePress) {
        onDispose {
            longClickJob.value?.cancel()
            remotePress.cancel()
        }
    }
    val focused by source.collectIsFocusedAsState()
    // A per-box corner style wins over the global appearance corner style.
    val shape = tileShape(boxStyle.cornerStyle ?: appearance.cornerStyle)
    val customBackground = color(boxStyle, boxStyle.backgroundColor)?.let { Color(it) }
    val customText = color(boxStyle, boxStyle.textColor)?.let { Color(it) }
    // Here hasArtwork counts either artwork or icon, so a tile with only an icon can still get the
    // artwork focus frame.
    val artworkFrame = usesArtworkFocusFrame(
        visibleAppArtwork(appearance.showAppIcons, artwork != null || icon != null),
        boxStyle,
        appearance.cardColor != null,
    )
    // An artwork-frame tile showing only its icon gets no box background, glow or highlight fill,
    // so the icon stands alone. Its glow is drawn on the icon box further down instead.
    val hasVectorFallback = artworkFrame && artwork == null && icon != null
    val tileTransparent = appearance.transparentAppTiles
    // Base colour per tile style, used only by the gradient branch below.
    val background = when (tileStyle) {
        TileStyle.GLASS -> SquiffyColors.surfaceSoft.copy(alpha = 0.52f)
        TileStyle.SOFT -> SquiffyColors.surface.copy(alpha = 0.84f)
        TileStyle.MINIMAL -> Color.Transparent
    }
    val focusStyle = appearance.focusStyle
    Column(
        modifier = modifier
            .width(tileWidth)
            .semantics { contentDescription = label }
            .onFocusChanged { state ->
                if (!state.isFocused) {
                    // Losing focus drops any pending timer and press state, so a press begun here
                    // cannot fire after focus has moved on.
                    longClickJob.value?.cancel()
                    longClickJob.value = null
                    remotePress.cancel()
                }
            }
            .onPreviewKeyEvent { event ->
                if (onLongClick == null || !isSelectKey(event.nativeKeyEvent.keyCode)) {
                    return@onPreviewKeyEvent false
                }
                when (event.type) {
                    KeyEventType.KeyDown -> {
                        // A LONG_CLICK result from key down fires the long click at once and
                        // discards any pending timer. STARTED begins timing the press.
                        when (remotePress.down(event.nativeKeyEvent.keyCode, event.nativeKeyEvent.repeatCount)) {
                            SelectPressResult.LONG_CLICK -> {
                                longClickJob.value?.cancel()
                                longClickJob.value = null
                                currentLongClick.value?.invoke()
                            }
                            SelectPressResult.STARTED -> {
                                // Waits the system long-press timeout, then asks the tracker
                                // whether this key still counts as a long click before calling the
                                // latest handler.
                                longClickJob.value = scope.launch {
                                    delay(ViewConfiguration.getLongPressTimeout().toLong())
                                    if (remotePress.timeout(event.nativeKeyEvent.keyCode) == SelectPressResult.LONG_CLICK) {
                                        currentLongClick.value?.invoke()
                                    }
                                }
                            }
                            else -> Unit
                        }
                        // Key down is consumed for every intercepted select key, whatever the
                        // tracker returned, so combinedClickable never also handles it.
                        true
                    }
                    // Key up always ends the timer. A click fires only when the tracker reports
                    // CLICK for this key.
                    KeyEventType.KeyUp -> {
                        longClickJob.value?.cancel()
                        longClickJob.value = null
                        if (remotePress.up(event.nativeKeyEvent.keyCode) == SelectPressResult.CLICK) {
                            currentClick.value()
                        }
                        true
                    }
                    else -> false
                }
            }
            .combinedClickable(
                interactionSource = source,
                indication = null,
                role = Role.Button,
                onClick = onClick,
                onLongClick = onLongClick,
            )
            .squiffyTvFocus(source, intensity = focusIntensity),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The art box is 70% of the tile width tall. Its layers paint in order, each over the
        // last: base, glow, highlight, custom background, custom focus tint, custom border, focus
        // outline.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(tileWidth * 0.70f)
                .clip(shape)
                .then(
                    if (hasVectorFallback || tileTransparent) {
                        Modifier
                    } else if (customBackground == null && focused && !artworkFrame) {
                        if (focusStyle == FocusStyle.TINT) {
                            Modifier.background(accent.copy(alpha = 0.20f))
                        } else {
                            Modifier.background(SquiffyColors.surfaceElevated)
                        }
                    } else {
                        Modifier.background(
                            Brush.verticalGradient(
                                listOf(
                                    background.copy(alpha = background.alpha * 0.72f),
                                    background,
                                )
                            )
                        )
                    }
                )
                .then(
                    if (glowColor != null && !hasVectorFallback && !tileTransparent) {
                        Modifier.background(
                            Brush.radialGradient(
                                listOf(glowColor.copy(alpha = 0.34f), Color.Transparent)
                            )
                        )
                    } else Modifier
                )
                .then(
                    if (highlighted && !hasVectorFallback && !tileTransparent) {
                        Modifier.background(accent.copy(alpha = 0.15f), shape)
                    } else Modifier
                )
                .then(
                    if (customBackground == null || tileTransparent) {
                        Modifier
                    } else {
                        Modifier.background(customBackground, shape)
                    }
                )
                .then(
                    if (customBackground != null && focused && !tileTransparent &&
                        focusStyle == FocusStyle.TINT
                    ) {
                        Modifier.background(accent.copy(alpha = 0.20f), shape)
                    } else {
                        Modifier
                    }
                )
                .then(
                    boxStyle.borderColor?.takeIf { !tileTransparent }?.let {
                        Modifier.border(width = 1.dp, Color(color(boxStyle, it)!!), shape)
                    } ?: Modifier
                )
                .then(
                    if (focused && (tileTransparent || !artworkFrame) &&
                        (tileTransparent || focusStyle == FocusStyle.OUTLINE)
                    ) {
                        Modifier.border(2.dp, accent, shape)
                    } else Modifier
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Artwork takes priority over the icon. It fills artworkScale of the box, clamped to
            // 0.4..1, so a scale of 0.3 still fills 40%.
            if (visibleAppArtwork(appearance.showAppIcons, artwork != null)) {
                Image(
                    bitmap = artwork!!.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(appearance.artworkScale.coerceIn(0.4f, 1f)),
                    contentScale = ContentScale.Fit,
                )
                // These overlays sit above the image, because artwork would otherwise hide the box
                // layers beneath it.
                if (highlighted) {
                    Box(Modifier.fillMaxSize().background(accent.copy(alpha = 0.15f)))
                }
                if (focused && !tileTransparent && focusStyle == FocusStyle.TINT) {
                    Box(Modifier.fillMaxSize().background(accent.copy(alpha = 0.20f)))
                }
                // The outline is drawn over the artwork only on artwork-frame tiles. Others got
                // theirs on the box.
                if (focused && artworkFrame && focusStyle == FocusStyle.OUTLINE) {
                    Box(Modifier.fillMaxSize().border(2.dp, accent, shape))
                }
            } else if (visibleAppArtwork(appearance.showAppIcons, icon != null)) {
                // The icon box is 0.62 × tileWidth × clamped scale. For example, a 200 dp tile at
                // scale 1 gives about 124 dp.
                val symbolModifier = Modifier
                    .size(tileWidth * 0.62f * appearance.artworkScale.coerceIn(0.4f, 1f))
                    .then(
                        if (hasVectorFallback && glowColor != null) {
                            Modifier.background(
                                Brush.radialGradient(
                                    listOf(glowColor.copy(alpha = 0.34f), Color.Transparent)
                                )
                            )
                        } else {
                            Modifier
                        },
                    )
                Box(modifier = symbolModifier, contentAlignment = Alignment.Center) {
                    Image(
                        bitmap = icon!!.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                    )
                    // Artwork-frame tiles frame the icon itself with a 4 dp rounded box. UNDERLINE
                    // adds nothing here and relies on the bar under the tile.
                    if (focused && artworkFrame && !tileTransparent) {
                        when (focusStyle) {
                            FocusStyle.TINT -> Box(
                                Modifier
                                    .fillMaxSize()
                                    .background(
                                        accent.copy(alpha = 0.12f),
                                        RoundedCornerShape(4.dp),
                                    )
                                    .border(2.dp, accent, RoundedCornerShape(4.dp))
                            )
                            FocusStyle.OUTLINE -> Box(
                                Modifier
                                    .fillMaxSize()
                                    .border(2.dp, accent, RoundedCornerShape(4.dp))
                            )
                            FocusStyle.UNDERLINE -> Unit
                        }
                    }
                }
            } else if (appearance.showAppIcons) {
                Text(
                    text = label.take(1).uppercase(),
                    color = customText ?: SquiffyColors.textCardPrimary,
                    fontSize = (tileWidth.value * 0.30f).sp,
                )
            }
            // A checkmark badge in the top corner marks highlighted tiles on top of every content
            // branch.
            if (highlighted) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .size(24.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(accent),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Rounded.Check,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = SquiffyColors.background,
                    )
                }
            }
        }
        // The underline bar always takes its fixed 38 × 3 dp space, so showing it on focus never
        // shifts the label. It is coloured only when focused under UNDERLINE.
        Box(
            modifier = Modifier
                .padding(top = 7.dp)
                .width(38.dp)
                .height(3.dp)
                .background(
                    color = if (!focused || focusStyle != FocusStyle.UNDERLINE) {
                        Color.Transparent
                    } else {
                        accent
                    },
                    shape = RoundedCornerShape(2.dp),
                )
        )
        // Any other label style keeps the label hidden.
        val labelVisible = labelStyle == LabelStyle.ALWAYS_VISIBLE ||
            (labelStyle == LabelStyle.FOCUS_ONLY && focused)
        AnimatedVisibility(visible = labelVisible) {
            Text(
                text = label,
                modifier = Modifier
                    .padding(top = 7.dp)
                    .fillMaxWidth(),
                color = customText ?: if (focused) SquiffyColors.textCardPrimary else SquiffyColors.textCardSecondary,
                style = SquiffyType.tile,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

/**
 * A settings-style card with an accent bar, a title with an optional icon and an optional
 * subtitle. Focus changes its fill and border and scales it by appearance.focusIntensity.
 */
@Composable
fun SquiffyActionTile(
    title: String,
    subtitle: String? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accent: Color = Color.Unspecified,
    icon: ImageVector? = null,
    enabled: Boolean = true,
) {
    val appearance = LocalSquiffyAppearance.current
    // Color.Unspecified acts as "use the theme accent".
    val resolvedAccent = if (accent == Color.Unspecified) accentColor(appearance) else accent
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val shape = tileShape(appearance.cornerStyle)
    val focusStyle = appearance.focusStyle
    val focusBackground = if (focusStyle == FocusStyle.TINT) {
        resolvedAccent.copy(alpha = 0.18f)
    } else {
        SquiffyColors.surface.copy(alpha = 0.86f)
    }
    // Under UNDERLINE the focused border stays the faint unfocused colour, and the widened accent
    // bar shows focus instead.
    val focusBorder = when (focusStyle) {
        FocusStyle.OUTLINE -> resolvedAccent
        FocusStyle.TINT -> resolvedAccent.copy(alpha = 0.65f)
        FocusStyle.UNDERLINE -> Color.White.copy(alpha = 0.07f)
    }
    // Clip, background and border come before the clickable so they sit inside the scaled layer.
    // The padding comes last and insets only the content.
    Column(
        modifier = modifier
            .clip(shape)
            .background(if (focused) focusBackground else SquiffyColors.surface.copy(alpha = 0.86f))
            .border(
                width = if (focused && focusStyle != FocusStyle.UNDERLINE) 2.dp else 1.dp,
                color = if (focused) focusBorder else Color.White.copy(alpha = 0.07f),
                shape = shape,
            )
            .clickable(
                interactionSource = source,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .squiffyTvFocus(source, intensity = appearance.focusIntensity)
            .padding(22.dp),
    ) {
        // The accent bar widens from 32 dp to 48 dp when focused under UNDERLINE and is hidden
        // while unfocused there. Other styles always show it at 32 dp.
        Box(
            modifier = Modifier
                .width(if (focused && focusStyle == FocusStyle.UNDERLINE) 48.dp else 32.dp)
                .height(3.dp)
                .background(
                    if (focusStyle == FocusStyle.UNDERLINE && !focused) {
                        Color.Transparent
                    } else {
                        resolvedAccent
                    },
                    RoundedCornerShape(2.dp),
                )
        )
        Spacer(Modifier.height(16.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (icon != null) {
                Icon(
                    icon,
                    contentDescription = null,
                    tint = resolvedAccent,
                    modifier = Modifier.size(22.dp),
                )
            }
            Text(
                text = title,
                color = SquiffyColors.textPrimary,
                style = SquiffyType.settings,
            )
        }
        if (subtitle != null) {
            Spacer(Modifier.height(6.dp))
            Text(
                text = subtitle,
                color = SquiffyColors.textSecondary,
                style = SquiffyType.body,
                maxLines = 2,
            )
        }
    }
}

/**
 * PILL uses 50 percent corners, which turns any tile into a capsule. The other styles use fixed dp
 * radii.
 */
private fun tileShape(style: CornerStyle): RoundedCornerShape = when (style) {
    CornerStyle.ROUNDED -> RoundedCornerShape(18.dp)
    CornerStyle.SQUARE -> RoundedCornerShape(4.dp)
    CornerStyle.PILL -> RoundedCornerShape(50)
}

/**
 * A compact one-line button with no scale animation. Focus shows only as a 15% accent fill and a 1
 * dp accent border, and the border is 0 dp when unfocused.
 */
@Composable
fun SquiffyInlineAction(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accent: Color = Color.Unspecified,
) {
    val resolvedAccent = if (accent == Color.Unspecified) accentColor(LocalSquiffyAppearance.current) else accent
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val shape = RoundedCornerShape(10.dp)
    Box(
        modifier = modifier
            .clip(shape)
            .background(if (focused) resolvedAccent.copy(alpha = 0.15f) else Color.Transparent)
            .border(if (focused) 1.dp else 0.dp, if (focused) resolvedAccent else Color.Transparent, shape)
            .clickable(interactionSource = source, indication = null, role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 15.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = title,
            color = SquiffyColors.textPrimary,
            style = SquiffyType.settings,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
fun SquiffySectionTitle(title: String, subtitle: String? = null) {
    val accent = accentColor(LocalSquiffyAppearance.current)
    // A 3 dp accent bar, then the title, with any subtitle pushed to the far end by the weighted
    // spacer.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.width(3.dp).height(19.dp).background(accent, RoundedCornerShape(2.dp)))
        Spacer(Modifier.width(12.dp))
        Text(title, color = SquiffyColors.textHeading, style = SquiffyType.category)
        Spacer(Modifier.weight(1f))
        if (subtitle != null) {
            Text(subtitle, color = SquiffyColors.textMuted, style = SquiffyType.metadata)
        }
    }
}

/**
 * A full-width prompt: the message takes the width left after the plus sign and the 180 dp action
 * button.
 */
@Composable
fun SquiffyEmptyState(message: String, action: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Brush.horizontalGradient(listOf(Color(0xDB263038), Color(0xE018222A))))
            .border(1.dp, Color.White.copy(alpha = 0.09f), RoundedCornerShape(18.dp))
            .padding(horizontal = 26.dp, vertical = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        Text("+", color = SquiffyColors.brandRed, fontSize = 28.sp)
        Text(
            text = message,
            modifier = Modifier.weight(1f),
            color = SquiffyColors.textSecondary,
            style = SquiffyType.body,
        )
        // The inline action is the only focusable part, so it receives remote focus and selection.
        SquiffyInlineAction(action, onClick = onClick, modifier = Modifier.width(180.dp))
    }
}

/**
 * A display-only message box with no focus or click handling.
 */
@Composable
fun SquiffySnackbar(message: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(SquiffyColors.surfaceElevated)
            .border(BorderStroke(1.dp, SquiffyColors.surfaceSoft), RoundedCornerShape(16.dp))
            .padding(horizontal = 24.dp, vertical = 16.dp),
    ) {
        Text(message, color = SquiffyColors.textPrimary, style = SquiffyType.body)
    }
}

/**
 * The keys that SquiffyAppTile's key handler treats as select: D-pad centre, both Enter keys,
 * gamepad A and Select, and space.
 */
internal fun isSelectKey(keyCode: Int): Boolean =
    keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
        keyCode == KeyEvent.KEYCODE_ENTER ||
        keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
        keyCode == KeyEvent.KEYCODE_BUTTON_A ||
        keyCode == KeyEvent.KEYCODE_BUTTON_SELECT ||
        keyCode == KeyEvent.KEYCODE_SPACE

/**
 * Artwork counts as visible only when app icons are turned on and the image exists.
 */
internal fun visibleAppArtwork(showAppIcons: Boolean, hasArtwork: Boolean): Boolean = showAppIcons && hasArtwork
