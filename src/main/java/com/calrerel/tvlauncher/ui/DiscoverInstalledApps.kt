/*
 * Exposes installed app discovery as a LauncherViewModel extension.
 */
package com.calrerel.tvlauncher.ui

suspend fun LauncherViewModel.discoverInstalledApps() = installedApps.discover()
