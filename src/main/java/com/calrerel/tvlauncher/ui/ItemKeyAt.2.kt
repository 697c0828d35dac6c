package com.calrerel.tvlauncher.ui

/** Resolves a lazy-item key for an index. */
private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Index must be within items; the key function receives the raw element, possibly null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
