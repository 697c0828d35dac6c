package com.calrerel.tvlauncher.ui

import kotlin.jvm.internal.Lambda

// Maps a grid index to the content type of the item at that index.
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
        /**
         * Index bounds match ItemKeyAt. A null result is allowed here, unlike in the key mapping.
         */
        override operator fun invoke(index: Int): Any? = contentType(items[index])
    }
