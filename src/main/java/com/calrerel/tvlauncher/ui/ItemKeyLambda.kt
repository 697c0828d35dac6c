package com.calrerel.tvlauncher.ui

// Maps a lazy-list index to the key of the item at that position.
class ItemKeyLambda(
    val key: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside the items list.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
