package com.calrerel.tvlauncher.update

/** Tracks the Activity that is currently resumed without retaining it after change. */
internal class ResumedActivityBinding<T : Any> {
    private var value: T? = null

    /**
     * Holds a strong reference; callers must unbind on pause or destroy to avoid retaining the
     * Activity.
     */
    fun bind(activity: T) {
        value = activity
    }

    fun unbind(activity: T) {
        // Identity check, so an old Activity unbinding late does not clear a newer one.
        if (value === activity) value = null
    }

    fun current(): T? = value

    fun clear() {
        value = null
    }
}
