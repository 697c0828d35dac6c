/*
 * Bundles a parse result: the configuration, its PortableManifest, the extracted File, and lists
 * of missing items and warnings.
 */
package com.calrerel.tvlauncher.data

import com.calrerel.tvlauncher.model.LauncherConfiguration
import java.io.File

internal data class Parsed(
    val configuration: LauncherConfiguration,
    val manifest: PortableManifest,
    val extracted: File,
    val missing: List<String>,
    val warnings: List<String>,
)
