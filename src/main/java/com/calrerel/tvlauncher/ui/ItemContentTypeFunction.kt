/*
 * Adapts an item-to-content-type lambda into an index-based function by looking up items[index].
 */
package com.calrerel.tvlauncher.ui

internal class ItemContentTypeFunction(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
