package com.calrerel.tvlauncher.ui

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// Emits the current time, then again every 15 minutes.
private fun clockFlow(): Flow<Long> = flow {
    while (true) {
        emit(System.currentTimeMillis())
        // 900,000 ms is 15 minutes; the loop ends only when the collector is cancelled.
        delay(900_000L)
    }
}
