package com.calrerel.tvlauncher.ui

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.data.InstalledAppsRepository
import com.calrerel.tvlauncher.model.AppBoxStyle
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.ui.designsystem.SquiffyAppTile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One app tile: loads the app's icon or banner (or the custom icon at iconLocalUri) off the main
 * thread and draws it with SquiffyAppTile. The width follows the appearance's tile size unless
 * given; checked marks the tile as selected.
 */
@Composable
internal fun LauncherAppTile(
    app: InstalledApp,
    appearance: Appearance,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tileWidth: Dp = appearance.tileSize.widthDp.dp,
    style: AppBoxStyle = AppBoxStyle(),
    iconLocalUri: String? = null,
    checked: Boolean = false,
    onLongClick: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val repository = remember(context) { InstalledAppsRepository(context) }
    val images by produceState<Triple<Bitmap?, Bitmap?, Color?>>(
        Triple(null, null, null), app.packageName, iconLocalUri, appearance.preferTvBanners,
    ) {
        value = withContext(Dispatchers.IO) {
            loadLauncherAppTileImages(iconLocalUri, appearance, repository, app, context)
        }
    }
    SquiffyAppTile(
        label = app.label,
        icon = images.first,
        tileWidth = tileWidth,
        tileStyle = appearance.tileStyle,
        labelStyle = appearance.labelStyle,
        highlighted = checked,
        glowColor = images.third.takeIf { appearance.showAmbientAppColour },
        focusIntensity = appearance.focusIntensity,
        boxStyle = style,
        onClick = onClick,
        onLongClick = onLongClick,
        modifier = modifier,
        artwork = images.second,
    )
}
