package com.calrerel.tvlauncher.ui

/** Resolves a lazy-item content type for an index. */
private class ItemTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be within items; a null content type places the item in the shared default type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
