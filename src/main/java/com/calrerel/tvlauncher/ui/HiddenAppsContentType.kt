/*
 * Maps a hidden-apps grid index to the content type of that item.
 */
package com.calrerel.tvlauncher.ui

private class HiddenAppsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
