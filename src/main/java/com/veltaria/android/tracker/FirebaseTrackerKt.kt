@file:JvmName("FirebaseTrackerKt")

package com.veltaria.android.tracker

/**
 * Only spaces are replaced; case and other punctuation are kept.
 */
internal fun String.toSnakeCase(): String {
    return replace(" ", "_")
}

/**
 * Index 0 maps to "BallScreen"; every other index, negative ones included, maps to "SoundScreen".
 */
internal fun UserProperties.screenCurrent(screenIndex: Int): String {
    return when (screenIndex) {
        0 -> "BallScreen"
        else -> "SoundScreen"
    }
}
