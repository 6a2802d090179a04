/*
 * Declares the sound controls a session drives: the playback lifecycle, ratio changes, a fade over
 * the last exhale, muting, and the choice of loop with silent pauses.
 */
package com.veltaria.android.soundservice

import com.veltaria.android.pranayama.PredefinedRatio

interface ISoundService {

    fun start()
    fun pause()
    fun stop()

    fun onRatioChanged(ratio: PredefinedRatio)

    fun onLastExhale(exhaleLength: Long)

    fun muteSound()
    fun unMuteSound()

    fun isSoundWithSilence(): Boolean
    fun setSoundWithSilence(soundWithPause: Boolean)
}
