package com.veltaria.android.tracker

/**
 * Forwards each call to every tracker in array order, on the same thread. An empty array turns all
 * calls into no-ops, and an exception thrown by one tracker skips the trackers after it.
 */
class TbaTracker(
    private val trackers: Array<Tracker>
) : Tracker {
    override fun trackScreen(screenName: String, className: String) {
        trackers.forEach { it.trackScreen(screenName, className) }
    }

    override fun trackEvent(eventName: String, params: Array<Param>?) {
        trackers.forEach { it.trackEvent(eventName, params) }
    }

    override fun setUserProperty(propertyName: String, value: String) {
        trackers.forEach { it.setUserProperty(propertyName, value) }
    }
}
