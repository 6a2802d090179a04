/*
 * Drives a breathing session through the app's pranayama object and checks how SoundService's two
 * looping players respond, reading their device volumes and states through Robolectric shadows.
 * startService must run before any player is read, because it registers the raw sounds and sets
 * ratio and time before the service is created. Between steps the tests wait with Host.pass and
 * then check where each fade has got to. After every test the engine is released.
 */
package com.veltaria.android.soundservice

import com.veltaria.android.Host
import com.veltaria.android.pranayama.PredefinedRatio
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer.State

@RunWith(RobolectricTestRunner::class)
class SoundServiceTest {
    private val app = Host.app()
    private val pranayama = app.pranayama
    private lateinit var service: SoundService

    /**
     * Looks the player up by private field name through reflection on every call, so renaming the
     * field in SoundService makes getDeclaredField throw NoSuchFieldException.
     */
    private fun player(field: String) =
        SoundService::class.java.getDeclaredField(field).apply { isAccessible = true }.get(service) as SoundPlayer
    /**
     * These are getters rather than stored values, so a player that the service replaces after a
     * ratio change is picked up on the next read.
     */
    private val withPauses get() = player("player1")
    private val loops get() = player("player2")

    /** The volumes the two players last gave the device, loop with pauses first. */
    private fun volumes() = listOf(withPauses, loops).map { shadowOf(it).leftVolume }
    /**
     * Lists states in the same order as volumes(): the with-pauses player first, then the loop.
     */
    private fun states() = listOf(withPauses, loops).map { shadowOf(it).state }

    /**
     * Sounds, ratio and time are set before create(), so the service loads the loops that match
     * them when it is built.
     */
    private fun startService(ratio: PredefinedRatio, minutes: Int) {
        Host.registerRawSounds(app)
        pranayama.setSessionRatio(ratio)
        pranayama.setSessionTime(minutes)
        service = Robolectric.buildService(SoundService::class.java).create().get()
    }

    @After
    fun release() = Host.releaseEngine()

    @Test
    fun playsTheChosenLoopAloneWithItsFadesMuteAndStop() {
        startService(PredefinedRatio.i4e6, 1)
        pranayama.start()
        assertTrue("$withPauses", "$withPauses".contains("raw/s46_loop_pause"))
        assertTrue("$loops", "$loops".contains("raw/s46_loops"))
        assertEquals(listOf(State.STARTED, State.STARTED), states())
        assertTrue(withPauses.isLooping && loops.isLooping)
        // At 500 ms the loop is only partway through its fade-in, and the with-pauses player stays
        // silent. By 1,100 ms the loop is at full volume.
        Host.pass(500)
        assertEquals(0f, volumes()[0])
        assertTrue(volumes()[1] in 0.3f..0.7f)
        Host.pass(600)
        assertEquals(listOf(0f, 1f), volumes())

        pranayama.muteSound()
        Host.pass(700)
        assertEquals(listOf(0f, 0f), volumes())
        pranayama.unMuteSound()
        Host.pass(700)
        assertEquals(listOf(0f, 1f), volumes())

        // Pause stops both players and resume starts both again, with no time passing between the
        // two calls.
        pranayama.pause()
        assertEquals(listOf(State.STOPPED, State.STOPPED), states())
        pranayama.resume()
        assertEquals(listOf(State.STARTED, State.STARTED), states())
        Host.pass(55_000)
        assertTrue(volumes()[1] in 0.3f..0.7f)
        Host.pass(6_000)
        assertEquals(listOf(State.STOPPED, State.STOPPED), states())
    }

    @Test
    fun soundWithPausesCrossFadesWhilePlayingAndSwitchesWhileStopped() {
        startService(PredefinedRatio.i4e6, 5)
        pranayama.start()
        Host.pass(1_100)
        pranayama.setSoundWithPause(true)
        Host.pass(300)
        assertTrue(volumes().all { it in 0.3f..0.7f })
        Host.pass(400)
        assertEquals(listOf(1f, 0f), volumes())

        pranayama.stop()
        pranayama.setSoundWithPause(false)
        pranayama.start()
        Host.pass(1_100)
        assertEquals(listOf(0f, 1f), volumes())
    }

    @Test
    fun ratioChangeReloadsBothLoopsAndAnEarlierMuteHolds() {
        pranayama.muteSound()
        startService(PredefinedRatio.i4e6, 5)
        pranayama.start()
        Host.pass(1_100)
        assertEquals(listOf(0f, 0f), volumes())

        // Changing the ratio while playing loads the matching loop pair and keeps both started,
        // and the mute carries over.
        pranayama.setSessionRatio(PredefinedRatio.i5e5)
        assertTrue("$withPauses", "$withPauses".contains("raw/s55_loop_pause"))
        assertTrue("$loops", "$loops".contains("raw/s55_loops"))
        assertEquals(listOf(State.STARTED, State.STARTED), states())
        Host.pass(1_100)
        assertEquals(listOf(0f, 0f), volumes())
    }
}
