/*
 * Controls a breathing session. It starts, stops, pauses and resumes the session, sets its ratio
 * and its length in minutes, and reports timing and state. It also attaches a user interface, a
 * sound service and listeners, and switches sound on or off.
 */
package com.veltaria.android.pranayama

import com.veltaria.android.soundservice.ISoundService

interface Pranayama {
    fun start()
    fun stop()
    fun pause()
    fun resume()
    fun setSessionRatio(ratio: PredefinedRatio)
    fun setSessionTime(minutes: Int)
    val currentSessionTime: Long
    fun getCurrentActionTime(): Long
    fun isStarted(): Boolean
    fun isPaused(): Boolean
    val session: Session
    fun setUserInterface(userInterface: PranayamaImpl.UserInterface?)
    fun setSoundService(soundService: ISoundService?)
    fun addCallbacks(callbacks: SessionListener)
    fun removeCallbacks(callbacks: SessionListener?)
    fun isSoundWithPause(): Boolean
    fun setSoundWithPause(sound: Boolean)
    fun muteSound()
    fun unMuteSound()
}
