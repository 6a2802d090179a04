/*
 * Checks the shared-preferences settings repo: each ratio is stored as an int code under
 * pref_ratio and reads back as itself. Each setter except firstLaunchDay also sets its user
 * property on the tracker it was given.
 */
package com.veltaria.android.app.repo

import androidx.preference.PreferenceManager
import com.veltaria.android.Host
import com.veltaria.android.RecordingTracker
import com.veltaria.android.pranayama.PredefinedRatio
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsRepoTest {
    private val app = Host.app()
    private val tracker = RecordingTracker()
    private val repo = AppSettingsSharedPreferencesRepo(app, tracker)

    @Test
    fun ratiosAreStoredByTheirCodesAndAnUnknownCodeReadsAs4to4() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Paired with the ratios in declaration order, so adding or reordering ratios shifts this
        // list.
        val codes = listOf(23, 44, 46, 55, 66, 57)
        PredefinedRatio.values().zip(codes).forEach { (ratio, code) ->
            repo.ratio = ratio
            assertEquals(code, prefs.getInt("pref_ratio", 0))
            assertEquals(ratio, repo.ratio)
        }
        // A code no ratio uses makes the getter fall back to i4e4.
        prefs.edit().putInt("pref_ratio", 45).commit()
        assertEquals(PredefinedRatio.i4e4, repo.ratio)
    }

    @Test
    fun eachSetterMirrorsItsUserPropertyWithSoundInvertedFromMute() {
        repo.ratio = PredefinedRatio.i5e7
        repo.time = 10
        repo.screen = 0
        repo.mute = true
        assertEquals(mapOf("ratio_current" to "5:7", "timer_current" to "10", "screen_current" to "BallScreen", "sound_current" to "0"), tracker.properties)
        repo.screen = 1
        repo.mute = false
        // firstLaunchDay leaves the properties as they were, so the map only shows the screen and
        // mute changes.
        repo.firstLaunchDay = 5
        assertEquals(mapOf("ratio_current" to "5:7", "timer_current" to "10", "screen_current" to "SoundScreen", "sound_current" to "1"), tracker.properties)
    }
}
