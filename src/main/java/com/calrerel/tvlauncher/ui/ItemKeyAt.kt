/*
 * Returns the key of items[index]; an out-of-range index throws.
 */
package com.calrerel.tvlauncher.ui

class ItemKeyAt(private val items: List<Any>, private val key: (Any) -> Any) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
