/*
 * Declares reading today's usage, adding minutes, and the streak count.
 */
package com.veltaria.android.usage

interface DailyUsageTracker {

    fun today() : DailyUsage

    fun add(minutes: Int)

    fun consecutiveDays(): Int
}
