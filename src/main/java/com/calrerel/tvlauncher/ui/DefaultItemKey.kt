package com.calrerel.tvlauncher.ui

import kotlin.jvm.internal.Lambda

// Content type used when none is given: always null.
object DefaultItemKey : Lambda<Nothing?>(1), (Any?) -> Nothing? {
        /**
         * Returns null for every item, so all items share one content type.
         */
        override fun invoke(item: Any?): Nothing? = null
    }
