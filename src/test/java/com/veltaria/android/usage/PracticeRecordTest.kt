/*
 * Checks the daily usage tracker against the SharedPreferences repo. Minutes added on one day sum
 * into a single record keyed by local date. The stored streak grows only on the day after a day of
 * use and starts over after a gap. DailyUsage equality compares the date and the minutes, not the
 * time of day.
 */
package com.veltaria.android.usage

import com.veltaria.android.Host
import com.veltaria.android.usage.repo.DailyUsageSharedPreferencesRepo
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PracticeRecordTest {
    private val app = Host.app()
    private val repo = app.dailyUsageRepo as DailyUsageSharedPreferencesRepo
    private val tracker = app.appDailyUsageTracker
    private val day = 86_400_000L

    /**
     * Returns the time hour:05 in local time on the day daysBack before today. Hours 0 and 23 hit
     * both ends of one date.
     */
    private fun at(hour: Int, daysBack: Int = 0) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, -daysBack)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 5)
    }.timeInMillis

    @Test
    fun todaysTotalAddsUpAndIsKeptPerLocalDate() {
        tracker.add(3)
        tracker.add(4)
        assertEquals(7, tracker.today().totalMinutes)
        assertEquals(7, repo.get(Date(at(0))).totalMinutes)
        assertEquals(7, repo.get(Date(at(23))).totalMinutes)
        // A day with no record reads as zero minutes.
        assertEquals(0, repo.get(Date(at(12, daysBack = 1))).totalMinutes)
        assertEquals(1, tracker.consecutiveDays())
    }

    @Test
    fun streakGrowsOnTheDayAfterADayWithUse() {
        // A record 24 hours back with a stored streak of 3 makes today's first add raise the
        // streak to 4. The second add on the same day leaves it at 4.
        repo.save(DailyUsage(Date().time - day, 10))
        repo.saveConsecutiveDays(3)
        tracker.add(5)
        tracker.add(5)
        assertEquals(4, tracker.consecutiveDays())
    }

    @Test
    fun streakStartsAgainAfterAGap() {
        repo.save(DailyUsage(Date().time - 2 * day, 10))
        repo.saveConsecutiveDays(3)
        // Adding zero minutes does not count as use, so the streak stays at 3 until real minutes
        // arrive. Then the two-day gap resets it to 1.
        tracker.add(0)
        assertEquals(3, tracker.consecutiveDays())
        tracker.add(5)
        assertEquals(1, tracker.consecutiveDays())
    }

    @Test
    fun dailyUsageIsEqualByDayAndMinutes() {
        // 01:05 and 22:05 on the same date compare equal and hash equally. A different day or a
        // different number of minutes makes them unequal.
        assertEquals(DailyUsage(at(1), 5), DailyUsage(at(22), 5))
        assertEquals(DailyUsage(at(1), 5).hashCode(), DailyUsage(at(22), 5).hashCode())
        assertNotEquals(DailyUsage(at(22), 5), DailyUsage(at(1, daysBack = 1), 5))
        assertNotEquals(DailyUsage(at(1), 5), DailyUsage(at(1), 6))
    }
}
