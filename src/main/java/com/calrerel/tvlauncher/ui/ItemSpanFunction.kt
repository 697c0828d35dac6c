/*
 * Adapts an item-based span lambda into an index-based grid span function by looking up
 * items[index] and passing the scope through.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ItemSpanFunction(
    private val span: Function2<LazyGridItemSpanScope, Any?, Any?>,
    private val items: List<Any?>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, items[index]) as GridItemSpan
}
