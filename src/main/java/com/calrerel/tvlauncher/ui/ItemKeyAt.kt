package com.calrerel.tvlauncher.ui

import kotlin.jvm.internal.Lambda

// Maps a grid index to the key of the item at that index.
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
        /**
         * The index must be in range for items, or the list access throws. The key function
         * receives the item, which may be null.
         */
        override operator fun invoke(index: Int): Any? = key(items[index])
    }
