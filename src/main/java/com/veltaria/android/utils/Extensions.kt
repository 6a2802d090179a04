package com.veltaria.android.utils

import android.app.Application
import android.content.pm.PackageManager
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import timber.log.Timber
import java.util.Calendar

/**
 * Length in milliseconds of both fades.
 */
const val DEFAULT_ANIMATION_DURATION = 200L

/**
 * Both animations have the same 200 ms duration and are built anew on each read, so views fading
 * at once keep their own listeners.
 */
val animationFadeIn get() = AlphaAnimation(0.0f, 1.0f).apply {
    duration = DEFAULT_ANIMATION_DURATION
}

val animationFadeOut get() = AlphaAnimation(1.0f, 0.0f).apply {
    duration = DEFAULT_ANIMATION_DURATION
}


/**
 * Each call fades with its own fade-out animation, so every view faded is set to GONE when its
 * own fade ends.
 */
fun View.hideFadeOut() {
    // Read once, so the listener is set on the very animation that gets started.
    val fadeOut = animationFadeOut
    fadeOut.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            // GONE rather than INVISIBLE, so the view also gives up its layout space once faded.
            visibility = View.GONE
        }

        override fun onAnimationStart(animation: Animation?) {}

    })
    this.startAnimation(fadeOut)
}

/**
 * Visibility is set in onAnimationStart rather than before the call, so the view turns VISIBLE
 * only once the fade-in begins.
 */
fun View.showFadeIn()  {
    // Read once, so the listener is set on the very animation that gets started.
    val fadeIn = animationFadeIn
    fadeIn.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) { }

        override fun onAnimationStart(animation: Animation?) {
            visibility = View.VISIBLE
        }

    })
    this.startAnimation(fadeIn)

}

/**
 * Falls back to the current time if the package lookup throws NameNotFoundException, so callers
 * always get a timestamp in epoch milliseconds.
 */
fun Application.getInstallDateMillisecond(): Long {
    try {
        val packageManager = applicationContext.packageManager
        // Flags 0 is enough here, since firstInstallTime is part of the basic package info.
        val info = packageManager.getPackageInfo(applicationContext.packageName, 0)
        val firstInstallTime = info.firstInstallTime
        Timber.d("Install Date $firstInstallTime")
        return firstInstallTime
    }
    catch (e: PackageManager.NameNotFoundException) {
        // On the same epoch-millisecond scale as firstInstallTime, so callers can treat both
        // values alike.
        val currentTime = Calendar.getInstance().timeInMillis
        Timber.w("Install Date not found return current time $currentTime")
        return currentTime
    }
}

/**
 * Maps true to 1 and false to 0.
 */
fun Boolean.toOneOrZero() = if (this) 1 else 0
