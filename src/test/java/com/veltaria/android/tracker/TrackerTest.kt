/*
 * Checks the two Tracker implementations. FirebaseTracker turns tracker calls into
 * FirebaseAnalytics calls on a mock, and TbaTracker passes each call on to every tracker it wraps.
 */
package com.veltaria.android.tracker

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.veltaria.android.RecordingTracker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackerTest {
    @Test
    fun firebaseTrackerSendsNamesWithUnderscoresAndParamsAsTheBundle() {
        val analytics = mock(FirebaseAnalytics::class.java)
        val tracker = FirebaseTracker(analytics)
        // The names contain spaces, and the verifies below expect every space replaced by an
        // underscore in event names, screen names and user property names.
        tracker.trackEvent("Breathed 5min today", arrayOf(Param("ratio", "4:6"), Param("time", "5")))
        tracker.trackScreen("Main screen")
        tracker.setUserProperty("app in background", "1")

        // The captor collects both logEvent bundles in call order, so the destructuring yields the
        // event bundle first and the screen bundle second.
        val bundles = ArgumentCaptor.forClass(Bundle::class.java)
        verify(analytics).logEvent(eq("Breathed_5min_today"), bundles.capture())
        verify(analytics).logEvent(eq("Main_screen"), bundles.capture())
        verify(analytics).setUserProperty("app_in_background", "1")
        val (event, screen) = bundles.allValues
        assertEquals(mapOf("ratio" to "4:6", "time" to "5"), event.keySet().associateWith { event.getString(it) })
        // A screen view is logged as an event with an empty bundle.
        assertEquals(0, screen.size())
    }

    @Test
    fun tbaTrackerForwardsEveryCallToEachTracker() {
        // Two recorders are used to show that each delegate gets every call, not only the first
        // one.
        val trackers = listOf(RecordingTracker(), RecordingTracker())
        TbaTracker(trackers.toTypedArray<Tracker>()).apply {
            trackScreen("Info screen")
            trackEvent("Start", arrayOf(Param("ratio", "4:4")))
            setUserProperty("cohort_day", "2")
        }
        trackers.forEach {
            assertEquals(listOf("Info screen"), it.screens)
            assertEquals(listOf("Start" to listOf(Param("ratio", "4:4"))), it.events)
            assertEquals(mapOf("cohort_day" to "2"), it.properties)
        }
    }
}
