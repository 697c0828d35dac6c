/*
 * A no-argument callback that asks onMove to shift position index one earlier.
 */
package com.calrerel.tvlauncher.ui

private class MoveUpAction(
    private val onMove: (Int, Int) -> Unit,
    private val index: Int
) : () -> Unit {
    /**
     * For index 2 this calls onMove(2, 1).
     */
    override fun invoke() = onMove(index, index - 1)
}
