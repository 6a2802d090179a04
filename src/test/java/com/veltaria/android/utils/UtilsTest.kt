/*
 * Checks helper code. TimeUtils counts whole days, weeks and months between instants and truncates
 * a time to local midnight, including on a day when the default Joda zone shifts its clock.
 * ResUtils formats strings and reports a bad format with the default locale. An event-name builder
 * buckets minutes.
 */
package com.veltaria.android.utils

import com.veltaria.android.Host
import com.veltaria.android.R
import com.veltaria.android.tracker.Events
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val hour = 3_600_000L
    private val day = 24 * hour

    @Test
    fun timeUtilsCountWholeDaysWeeksAndMonthsFromLocalMidnight() {
        // The start time is 14:30:15.250 local, and midnight is the start of that same day, which
        // gives removeDayTime an exact expected value.
        val start = Calendar.getInstance().apply { set(2024, Calendar.JANUARY, 10, 14, 30, 15); set(Calendar.MILLISECOND, 250) }.timeInMillis
        val midnight = Calendar.getInstance().apply { set(2024, Calendar.JANUARY, 10, 0, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        assertEquals(midnight, TimeUtils.removeDayTime(start))
        // A 23-hour span gives 0 even though it crosses into the next date, so whole elapsed
        // 24-hour days are counted. From midnight the same end point is 37.5 hours away, which
        // gives 1. Going backwards gives negative counts.
        assertEquals(0, TimeUtils.daysBetween(start, start + 23 * hour))
        assertEquals(1, TimeUtils.daysBetween(midnight, start + 23 * hour))
        assertEquals(-1, TimeUtils.daysBetween(start, start - day))
        // 13 days is one whole week, and 40 days is one whole month.
        assertEquals(1, TimeUtils.weeksBetween(start, start + 13 * day))
        assertEquals(1, TimeUtils.monthsBetween(start, start + 40 * day))
        val zone = DateTimeZone.getDefault()
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York")) // clocks went forward at 2:00 on 8 March 2026
        // The default zone is restored in finally so that later tests do not run in the changed
        // zone.
        try {
            assertEquals(DateTime(2026, 3, 8, 0, 0).millis, TimeUtils.removeDayTime(DateTime(2026, 3, 8, 12, 0).millis))
        } finally {
            DateTimeZone.setDefault(zone)
        }
    }

    @Test
    fun resUtilsReportsABadFormatWithTheUsersLocale() {
        // Passing two strings where the format wants numbers throws an IllegalArgumentException
        // whose message ends with the default locale. Integers format to the zero-padded "01:05".
        val error = assertThrows(IllegalArgumentException::class.java) {
            ResUtils.getString(Host.app(), R.string.remaining_time, "one", "two")
        }
        assertTrue(error.message!!.endsWith(Locale.getDefault().toString()))
        assertEquals("01:05", ResUtils.getString(Host.app(), R.string.remaining_time, 1, 5))
    }

    @Test
    fun breathedMinTodayRoundsDownToFivesAndReportsUnderFiveAsOne() {
        // Minutes round down to a multiple of five, so 14 gives 10, and anything under five is
        // reported as 1.
        assertEquals("Breathed 1min today", Events.BreathingPractice.breathedMinToday(4))
        assertEquals("Breathed 5min today", Events.BreathingPractice.breathedMinToday(5))
        assertEquals("Breathed 10min today", Events.BreathingPractice.breathedMinToday(14))
    }
}
