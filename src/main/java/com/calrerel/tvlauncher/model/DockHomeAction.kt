package com.calrerel.tvlauncher.model

/** What the dock's Home button does. */
enum class DockHomeAction { ALL_APPS, EDIT_HOME, APP_SETTINGS, TV_SETTINGS }
