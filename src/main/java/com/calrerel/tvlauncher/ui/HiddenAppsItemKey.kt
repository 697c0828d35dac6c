/*
 * Maps a grid index to the key of the item there.
 */
package com.calrerel.tvlauncher.ui

private class HiddenAppsItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
