/*
 * Holds one day's usage minutes as a serializable value. Equality and hash compare dates only
 * after TimeUtils.removeDayTime, so timestamps it maps to the same value count as equal.
 */
package com.veltaria.android.usage

import com.veltaria.android.utils.TimeUtils
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class DailyUsage(val date: Long = Date().time, val totalMinutes: Int = 0) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DailyUsage

        if (totalMinutes != other.totalMinutes) return false
        if (TimeUtils.removeDayTime(date) != TimeUtils.removeDayTime(other.date)) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashes the same normalized date that equals compares, so equal records hash alike.
        var result = TimeUtils.removeDayTime(date).hashCode()
        result = 31 * result + totalMinutes
        return result
    }
}
