package com.calrerel.tvlauncher.model

import kotlin.random.Random

/**
 * Produces one wallpaper index at a time. Random mode follows a bag-of-indexes pattern,
 * reshuffling after every slide has appeared once so it never repeats early while choices remain.
 */
internal class WallpaperSlideOrder(
    private val count: Int,
    private val shuffle: Boolean,
    private val random: Random = Random.Default,
) {
    /**
     * Empty at first, so the first call to next() builds a bag because position equals size zero.
     */
    private var queue = emptyList<Int>()
    private var position = 0
    private var previous: Int? = null

    init {
        // A count of zero would leave the bag empty and next() would index past its end.
        require(count in 1..WallpaperSlideshow.MAX_SLIDES)
    }

    fun next(): Int {
        if (position == queue.size) {
            queue = (0 until count).toMutableList().apply {
                if (shuffle) {
                    shuffle(random)
                    // Keeping the reshuffled head distinct prevents a bag boundary from showing the
                    // same image immediately.
                    if (count > 1 && first() == previous) {
                        // Picks an index from 1 to count-1, never 0, so the swap always moves the
                        // repeated index out of the head.
                        val swapped = random.nextInt(count - 1) + 1
                        val temporary = this[swapped]
                        this[swapped] = this[0]
                        this[0] = temporary
                    }
                }
            }
            position = 0
        }
        // Sequential mode yields 0, 1, 2 and wraps; with count 3 the fourth call returns 0.
        return queue[position++].also {
            previous = it
        }
    }
}
