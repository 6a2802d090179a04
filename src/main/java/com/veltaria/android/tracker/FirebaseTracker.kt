/*
 * Implements Tracker on top of Firebase Analytics, logging each call through Timber first. Names
 * reach Firebase in snake case. Screens are sent as ordinary events named after the screen, and
 * className appears only in the debug log.
 */
package com.veltaria.android.tracker

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import timber.log.Timber

class FirebaseTracker(
    private val firebaseAnalytics: FirebaseAnalytics
) : Tracker {

    override fun trackScreen(
        screenName: String,
        className: String
    ) {
        Timber.d("trackScreen '${screenName.toSnakeCase()}', $className")

        trackEvent(screenName)
    }

    override fun trackEvent(eventName: String, params: Array<Param>?) {
        Timber.d("trackEvent '${eventName.toSnakeCase()}', params=${params.contentToString()}")

        // With null params the bundle stays empty. If two params share an id, the later one
        // overwrites the earlier.
        val builder = ParametersBuilder()
        params?.forEach {
            builder.param(
                key = it.id,
                value = it.value
            )
        }
        firebaseAnalytics.logEvent(eventName.toSnakeCase(), builder.bundle)
    }

    override fun setUserProperty(propertyName: String, value: String) {
        Timber.d("setUserProperty '${propertyName.toSnakeCase()}', $value")

        firebaseAnalytics.setUserProperty(
            propertyName.toSnakeCase(),
            value
        )
    }
}

/**
 * Only spaces are replaced and letter case is kept, so "Main screen" becomes "Main_screen".
 */
internal fun String.toSnakeCase(): String {
    return replace(" ", "_")
}

/**
 * Index 0 maps to "BallScreen", and every other index, negatives included, maps to "SoundScreen".
 */
internal fun UserProperties.screenCurrent(screenIndex: Int): String {
    return when (screenIndex) {
        0 -> "BallScreen"
        else -> "SoundScreen"
    }
}
