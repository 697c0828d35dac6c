package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Adapts a per-item span function to the index form, running it inside the grid's span scope.
 */
class ItemSpanAt(
    private val items: List<Any>,
    private val span: LazyGridItemSpanScope.(Any) -> GridItemSpan
) : LazyGridItemSpanScope.(Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return scope.span(items[index])
    }
}
