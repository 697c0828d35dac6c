/*
 * A content-type function that returns null for every item.
 */
package com.calrerel.tvlauncher.ui

object NoItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
