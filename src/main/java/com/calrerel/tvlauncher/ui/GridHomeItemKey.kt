/*
 * Turns an item key function into an index-based key lookup over a list.
 */
package com.calrerel.tvlauncher.ui

private class GridHomeItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
