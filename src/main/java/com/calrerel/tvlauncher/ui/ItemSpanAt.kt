package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import kotlin.jvm.internal.Lambda

// Maps a grid index to the span of the item at that index.
class ItemSpanAt(
    private val span: LazyGridItemSpanScope.(Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : Lambda<GridItemSpan>(2),
    (LazyGridItemSpanScope, Int) -> GridItemSpan {
        /**
         * Index bounds follow the same rule as in ItemKeyAt. The scope is passed through, so span
         * can read grid info such as the line span.
         */
        override operator fun invoke(
            scope: LazyGridItemSpanScope,
            index: Int
        ): GridItemSpan = span(scope, items[index])
    }
