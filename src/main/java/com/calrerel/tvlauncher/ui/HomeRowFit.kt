/*
 * Fits fixed-width tiles across a row and picks the first visible index so focus stays on screen;
 * homeRowFit's slots feed homeRowStart.
 */
package com.calrerel.tvlauncher.ui

data class HomeRowFit(
    val slots: Int,
    val tileWidth: Int,
    val contentWidth: Int,
)

fun homeRowFit(
    availableWidth: Int,
    preferredTileWidth: Int,
    gap: Int,
    itemCount: Int,
): HomeRowFit {
    val available = availableWidth.coerceAtLeast(1)
    val configuredWidth = preferredTileWidth.coerceIn(1, available)
    /**
     * Adding one gap to the width accounts for the last tile having no trailing gap: 1000 wide,
     * 200 tiles and a 20 gap give 1020/220 = 4 slots.
     */
    val slots = ((available + gap) / (configuredWidth + gap)).coerceAtLeast(1)
    val visibleCount = minOf(slots, itemCount.coerceAtLeast(1))
    val tileWidth = configuredWidth
    return HomeRowFit(
        slots = slots,
        tileWidth = tileWidth,
        contentWidth = visibleCount * tileWidth + (visibleCount - 1) * gap,
    )
}

fun homeRowStart(
    currentStart: Int,
    focusedIndex: Int,
    slots: Int,
    count: Int,
): Int {
    val maxStart = (count - slots).coerceAtLeast(0)
    val start = currentStart.coerceIn(0, maxStart)
    return when {
        focusedIndex < start -> focusedIndex.coerceIn(0, maxStart)
        // Scrolls just far enough that the focused item becomes the last visible slot.
        focusedIndex >= start + slots -> (focusedIndex - slots + 1).coerceIn(0, maxStart)
        else -> start
    }
}
