package com.calrerel.tvlauncher.ui

// Content type used when none is given: always null.
object DefaultContentType : (Any?) -> Nothing? {
        /**
         * Returns null for every item, so all items share one content type.
         */
        override fun invoke(item: Any?): Nothing? = null
    }
