package com.veltaria.android.tracker

/**
 * Callers may leave out className, which defaults to "N/A", and params, which default to null.
 */
interface Tracker {

    fun trackScreen(screenName: String, className: String = "N/A")

    fun trackEvent(eventName: String, params: Array<Param>? = null)

    fun setUserProperty(propertyName: String, value: String)
}
