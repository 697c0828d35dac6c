package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import com.calrerel.tvlauncher.model.InstalledApp

// Moves the row's start so the focused tile is visible, then scrolls there.
internal suspend fun scrollHomeRow(
    fit: HomeRowFit,
    apps: List<InstalledApp>,
    state: LazyListState,
    focusedIndex: MutableIntState,
    start: MutableIntState,
) {
    // A negative focused index means no tile has focus, so the row resets to its first item.
    start.intValue = if (focusedIndex.intValue < 0) 0 else {
        homeRowStart(start.intValue, focusedIndex.intValue, fit.slots, apps.size)
    }
    // Scrolls after start is stored, so the list always shows the same start the state holds.
    state.scrollToItem(start.intValue)
}
