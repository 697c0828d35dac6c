/*
 * Turns a key function taking an index and a program into one taking only the index, looking the
 * program up in items.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.PreviewChannelProgram

private class PreviewChannelKey(
    private val key: (Int, PreviewChannelProgram) -> Any,
    private val items: List<PreviewChannelProgram>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
