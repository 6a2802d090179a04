/*
 * Extends MediaPlayer so both channels share one volume, which is recorded for fades and log
 * output. It adds helpers that load a sound URI and that fade through SoundEffects.
 */
package com.veltaria.android.soundservice

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

import java.io.IOException

import kotlin.math.max

import timber.log.Timber

class SoundPlayer : MediaPlayer() {

    private var uri: Uri? = null
    var volume = 1.0f // default volume is full
        private set

    private val soundEffects = SoundEffects(this)

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        // overrides for set both channels to the same value
        volume = max(leftVolume, rightVolume)
        Timber.d("$this setVolume $volume")
        super.setVolume(volume, volume)
    }

    fun soundOn() {
        Timber.d("$this soundOn()")
        setVolume(1.0f)
    }

    fun soundOff() {
        Timber.d("$this soundOff()")
        setVolume(0.0f)
    }

    /**
     * Errors from either step are only logged, not thrown, and prepare is tried even if
     * setDataSource failed; prepare blocks until the source is ready.
     */
    fun setSoundUri(context: Context, uri: Uri) {
        this.uri = uri
        try {
            Timber.d("$this setSoundUri($uri)")
            setDataSource(context, uri)
        } catch (e: IOException) {
            Timber.e(e, "$this Can't set uri - $uri" )
        }
        try {
            prepare()
        } catch (e: IOException) {
            Timber.e(e, "Can't perform player preparation" )
        }
    }

    fun fadeAudio(toVolume: Float, fadeDuration: Long) {
        soundEffects.fadeAudio(toVolume, fadeDuration)
    }

    fun fadeAudio(fromVolume: Float, toVolume: Float,
                  fadeDuration: Long) {
        soundEffects.fadeAudio(fromVolume, toVolume, fadeDuration)
    }

    override fun stop() {
        // Cancels a running fade first so it does not keep setting the volume after playback
        // stops.
        soundEffects.cancel()
        super.stop()
    }

    override fun toString(): String {
        return "SoundPlayer[uri-${uri}, v-${volume}]"
    }
}

/**
 * Sets both channels at once; on a SoundPlayer this reaches the override above.
 */
fun MediaPlayer.setVolume(volume: Float) {
    setVolume(volume, volume)
}
