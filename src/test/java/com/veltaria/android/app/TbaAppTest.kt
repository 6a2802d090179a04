/*
 * Checks the app's launch reporting through one main screen. The first foregrounding records the
 * first launch day and sends only the first-launch event along with the cohort and background
 * properties. Going to the background sets app_in_background to 1 once time passes, and coming
 * back sends a session start.
 */
package com.veltaria.android.app

import com.veltaria.android.Host
import com.veltaria.android.main.MainActivity
import com.veltaria.android.recordTracking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TbaAppTest {
    /** One test only: the process lifecycle keeps the first Application of the JVM. */
    @Test
    fun foregroundingReportsTheFirstLaunchThenSessionStartsAndBackgrounding() {
        val app = Host.app()
        // Recording is wired before the startup provider runs, so the first launch reaches the
        // recorder.
        val tracker = app.recordTracking()
        assertEquals(-1L, app.appSettingRepo.firstLaunchDay)
        Host.startLifecycleProvider()

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNotEquals(-1L, app.appSettingRepo.firstLaunchDay)
        assertEquals(listOf("App launch first time"), tracker.eventNames())
        assertTrue(tracker.properties.keys.containsAll(listOf("cohort_day", "cohort_week", "cohort_month", "app_in_background")))
        assertEquals("0", tracker.properties["app_in_background"])

        controller.pause().stop()
        // The background flag changes only after main-thread time has passed.
        Host.pass(1_000)
        assertEquals("1", tracker.properties["app_in_background"])
        assertTrue(TbaApp.inBackground)

        controller.start()
        assertEquals(listOf("App launch first time", "App session start"), tracker.eventNames())
        assertEquals("0", tracker.properties["app_in_background"])
    }
}
