/*
 * Turns an item-to-key lambda into an index-to-key function; index must be within items.
 */
package com.calrerel.tvlauncher.ui

internal class ItemKeyFunction(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = key(items[index])
}
