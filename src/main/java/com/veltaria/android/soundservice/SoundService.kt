/*
 * Plays the breathing soundtrack on two looping players at once: one holds the loop with silent
 * pauses, the other the continuous loop, and both are chosen from the current inhale and exhale
 * lengths. Only the active player is audible, and changing it crossfades the two. start reloads
 * and restarts both players, and onRatioChanged calls start again while playing. The isPlaying and
 * isMuted flags decide whether a volume change fades or jumps.
 */
package com.veltaria.android.soundservice

import android.app.Service
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.IBinder

import com.veltaria.android.pranayama.BreathRatio
import com.veltaria.android.pranayama.Pranayama
import com.veltaria.android.pranayama.PranayamaImpl
import com.veltaria.android.pranayama.PredefinedRatio
import com.veltaria.android.pranayama.toBreathingRatio

import timber.log.Timber

class SoundService : Service(), ISoundService {

    companion object {
        private const val FADE_IN_DURATION = 1000L
        private const val CROSS_FADE_DURATION = 600L
    }

    private lateinit var pranayama: Pranayama
    private lateinit var baseUriPath: String

    private var isPlaying = false
    private var isPaused = false
    private var isMuted = false

    private var player1 = SoundPlayer()
    private var player2 = SoundPlayer()
    /**
     * Assigning this rebalances every player; the initializer sets the field without running the
     * setter, so nothing runs before players exists.
     */
    private var activePlayer = player2
        set(value) {
            field = value
            Timber.d("set activePlayer - $value")

            // the active player is brought up, all others are silenced
            players.forEach { player ->
                when {
                    // Muting takes precedence, so no player is raised while muted.
                    isMuted -> player.soundOff()
                    player == activePlayer -> {
                        // While playing, the switch is a crossfade; otherwise the volumes jump at
                        // once.
                        if (isPlaying) player.fadeAudio(0f, 1f, CROSS_FADE_DURATION)
                        else player.soundOn()
                    }
                    else -> {
                        if (isPlaying) player.fadeAudio(1f, 0f, CROSS_FADE_DURATION)
                        else player.soundOff()
                    }
                }
            }
        }

    private val players = arrayOf(player1, player2)

    /**
     * Kept apart from each player's own SoundEffects; start is what cancels it.
     */
    private var endSessionFadeOutEffect: SoundEffects? = null

    private var currentRatio: PredefinedRatio = PredefinedRatio.i2e3
    private var breathingRatio: BreathRatio = currentRatio.toBreathingRatio()

    private var isSoundWithSilence = false

    override fun onCreate() {
        super.onCreate()
        // Hands itself to the shared Pranayama instance.
        pranayama = PranayamaImpl.getInstance().also {
            it.setSoundService(this)
        }

        baseUriPath =
            "${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/raw/"

    }


    override fun start() {
        isPlaying = true
        isPaused = false
        endSessionFadeOutEffect?.cancel()

        // reset puts each MediaPlayer back in its idle state, where setDataSource is accepted.
        players.forEach { it.reset() }

        // player1 gets the loop with silent pauses and player2 the continuous loop, matching the
        // choice made in setSoundWithSilence.
        arrayOf(Pair(player1, true), Pair(player2, false))
            .forEach { value ->
                with (value) {
                    first.setSoundUri(this@SoundService, soundUri(second))
                }
            }

        players.forEach { player ->
            player.isLooping = true
        }

        // Every player starts silent, as a new data source may come back at full volume; only the
        // active player fades in.
        players.forEach { it.soundOff() }
        if (!isMuted) activePlayer.fadeAudio(0f, 1f, FADE_IN_DURATION)

        players.forEach { player ->
            player.start()
        }
    }

    override fun stop() {
        isPlaying = false
        isPaused = false

        // Filters on each MediaPlayer's own isPlaying, not on this service's flag of the same
        // name.
        players
            .filter { it.isPlaying }
            .forEach {
                it.stop()
            }
    }

    override fun pause() {
        isPlaying = false
        isPaused = true

        players
            .filter { it.isPlaying }
            .forEach {
                it.pause()
            }
    }

    override fun onRatioChanged(ratio: PredefinedRatio) {
        currentRatio = ratio
        breathingRatio = ratio.toBreathingRatio()
        // Restarting reloads both players with the new ratio's files; when paused or stopped, the
        // new files load on the next start.
        if (isPlaying) start()
    }

    override fun onLastExhale(exhaleLength: Long) {
        if (!isMuted) {
            // Fades from full volume whatever the current level is, over exactly the length of the
            // final exhale.
            endSessionFadeOutEffect = SoundEffects(activePlayer).apply {
                fadeAudio(1f, 0f, exhaleLength)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun muteSound() {
        isMuted = true
        // Each player fades from its current volume, so a half-finished crossfade winds down
        // smoothly.
        players.forEach { player -> player.fadeAudio(toVolume = 0f, CROSS_FADE_DURATION) }
    }

    override fun unMuteSound() {
        isMuted = false
        activePlayer.fadeAudio(0f, 1f, CROSS_FADE_DURATION)
        players
            .filter { it != activePlayer }
            .forEach { it.soundOff() }
    }

    override fun isSoundWithSilence(): Boolean  = isSoundWithSilence

    override fun setSoundWithSilence(soundWithPause: Boolean) {
        if (isSoundWithSilence != soundWithPause) {
            isSoundWithSilence = soundWithPause
            // Goes through the activePlayer setter, which crossfades to the newly chosen loop.
            activePlayer =  if (soundWithPause) player1 else player2
        }
    }

    private fun soundUri(soundWithPause: Boolean): Uri {
        val resPath = with(breathingRatio) {
            "s${(inhaleTime / 1000).toInt()}${(exhaleTime / 1000).toInt()}${if (soundWithPause) "_loop_pause" else "_loops"}"
        }
        return Uri.parse("$baseUriPath$resPath")
    }
}
