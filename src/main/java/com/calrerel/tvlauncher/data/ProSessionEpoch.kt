package com.calrerel.tvlauncher.data

/**
 * Counts local sign-outs. Work captures the epoch before it starts and calls requireCurrent before
 * it stores anything, so a result that arrives after a sign-out is refused.
 */
object ProSessionEpoch {
    /**
     * Volatile because capture is not synchronized and must still see an increment made on another
     * thread.
     */
    @Volatile
    private var epoch = 0L

    fun capture(): Long = epoch

    @Synchronized
    fun requireCurrent(captured: Long) = check(captured == epoch) {
        "Signed out of Pro while this request was running."
    }

    @Synchronized
    fun invalidate() {
        epoch++
    }
}
