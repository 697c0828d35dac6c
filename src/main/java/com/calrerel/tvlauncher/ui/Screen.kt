/*
 * Lists the launcher's screens as enum values, from home and all apps to backup and language.
 */
package com.calrerel.tvlauncher.ui

enum class Screen {
    HOME, ALL_APPS, EDIT_HOME, SETTINGS, APPEARANCE, WALLPAPER, PROFILES, HIDDEN_APPS,
    SYSTEM_SETTINGS, WEATHER, FIRE_TV, ANDROID_TV_HOME, ABOUT,
    PRO_ACTIVATION, DEVICE_SYNC, APK_INSTALLS, PORTABLE_BACKUP, LANGUAGE
}
