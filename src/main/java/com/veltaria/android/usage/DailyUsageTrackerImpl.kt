/*
 * Adds minutes to the repo record for the current date and keeps a stored streak of consecutive
 * days with usage. Each add reads today's total and saves the sum. Only the day's first positive
 * add recomputes the streak from yesterday's entry.
 */
package com.veltaria.android.usage

import com.veltaria.android.usage.repo.DailyUsageRepo
import org.joda.time.DateTime
import java.util.Date

class DailyUsageTrackerImpl(
    private val repo: DailyUsageRepo
) : DailyUsageTracker {

    override fun today(): DailyUsage {
        return repo.get(Date())
    }

    override fun add(minutes: Int) {
        val today = today()
        repo.save(DailyUsage(date = Date().time, totalMinutes = today.totalMinutes + minutes))

        // Later adds on the same day see a nonzero total and skip this, so a day counts once
        // toward the streak.
        if (today.totalMinutes == 0 && minutes > 0) {
            updateConsecutiveDays()
        }
    }

    override fun consecutiveDays(): Int {
        return repo.getConsecutiveDays()
    }

    private fun updateConsecutiveDays() {
        val currentConsecutive = consecutiveDays()
        val newEntryData = repo.get(Date())

        // One calendar day back, also across a clock change
        val priorEntryData = repo.get(DateTime().minusDays(1).toDate())
        // If yesterday has no minutes, today starts a new streak of 1.
        val consecutiveDays = if (priorEntryData.totalMinutes == 0) {
            1
        } else if (newEntryData.totalMinutes > 0) {
            currentConsecutive + 1
        } else {
            1
        }

        repo.saveConsecutiveDays(consecutiveDays)
    }
}
