/*
 * Fades a SoundPlayer's volume with one linear ValueAnimator that sets the player's volume on each
 * frame. Starting a fade cancels any fade still running, so at most one animator per instance
 * drives the volume.
 */
package com.veltaria.android.soundservice

import android.animation.ValueAnimator

import com.google.android.material.animation.AnimationUtils

import timber.log.Timber

class SoundEffects(private val player: SoundPlayer) {

    private var animator: ValueAnimator? = null

    /**
     * Starts from the player's last recorded volume, so a new fade picks up wherever the previous
     * fade or setter left off.
     */
    fun fadeAudio(toVolume: Float, fadeDuration: Long,
                  delayDuration: Long = 0L) {

        Timber.d("$player fadeAudio from ${player.volume} to $toVolume fadeDuration $fadeDuration")
        fadeAudio(player.volume, toVolume, fadeDuration, delayDuration)
    }

    fun fadeAudio(fromVolume: Float, toVolume: Float,
                  fadeDuration: Long, delayDuration: Long = 0L) {

        Timber.d("$player fadeAudio from $fromVolume to $toVolume fadeDuration $fadeDuration")
        cancel() // do not allow two animator run parallel

        // The volume moves evenly after any startDelay; for example, 1f to 0f over 600 ms gives
        // 0.5 at 300 ms.
        animator = ValueAnimator.ofFloat(fromVolume, toVolume).apply {
            interpolator = AnimationUtils.LINEAR_INTERPOLATOR
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    updateSoundVolume(animator)
                }
            })
            duration = fadeDuration
            startDelay = delayDuration
            start()
        }
    }

    private fun updateSoundVolume(animator: ValueAnimator) {
        val currentVal = animator.animatedValue as Float
        Timber.d("$player updateSoundVolume $currentVal")
        // Goes through the one-argument extension, which dispatches to SoundPlayer's override and
        // keeps its recorded volume current.
        player.setVolume(currentVal)
    }

    fun cancel() {
        animator?.let {
            Timber.d("$player cancel() animator")
            it.cancel()
            // end() after cancel() jumps the animator to its final state; listeners are removed
            // first so that jump does not set the volume.
            it.removeAllUpdateListeners()
            it.end()
        }
    }
}
