package com.calrerel.tvlauncher.ui

/** Maps a list position to the key computed from its index and item. */
private class IndexedItemKey(
    private val key: (Int, String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    /**
     * Reading items[index] throws when index is outside the list.
     */
    override fun invoke(index: Int): Any? = key(index, items[index])
}
