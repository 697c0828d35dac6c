/*
 * A no-argument callback that asks onMove to shift position index one later.
 */
package com.calrerel.tvlauncher.ui

private class MoveDownAction(
    private val onMove: (Int, Int) -> Unit,
    private val index: Int
) : () -> Unit {
    /**
     * For index 2 this calls onMove(2, 3).
     */
    override fun invoke() = onMove(index, index + 1)
}
