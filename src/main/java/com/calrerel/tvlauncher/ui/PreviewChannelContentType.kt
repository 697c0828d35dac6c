/*
 * Gives each preview program index a content type of null, so all items share one type.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.PreviewChannelProgram

private class PreviewChannelContentType(
    private val items: List<PreviewChannelProgram>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
