/*
 * Defines storage for per-date usage records and one stored streak count.
 */
package com.veltaria.android.usage.repo

import com.veltaria.android.usage.DailyUsage
import java.util.Date

interface DailyUsageRepo {
    fun get(date: Date): DailyUsage
    fun save(dailyUsage: DailyUsage)
    fun getConsecutiveDays(): Int
    fun saveConsecutiveDays(consecutiveDays: Int)
}
