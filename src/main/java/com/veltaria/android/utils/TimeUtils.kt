/*
 * Converts epoch-millisecond instants to Joda DateTime in the default time zone. It trims them to
 * the start of their day, counts whole days, weeks or months between two instants, and tests
 * whether an instant falls on the current day.
 */
package com.veltaria.android.utils

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Months
import org.joda.time.Weeks
import timber.log.Timber
import java.util.Date

object TimeUtils {
    /**
     * Gives local midnight of the instant's day, also on a day when the clocks change; for example,
     * 14:30:15.250 gives 00:00:00.000 of that day.
     */
    fun removeDayTime(dateTimeMillisec: Long): Long {
        println("removeDayTime " + DateTime(dateTimeMillisec).hourOfDay + " ")
        return DateTime(dateTimeMillisec).withTimeAtStartOfDay().millis
    }

    /**
     * Counts only complete days and is negative when end is before start; Monday 10:00 to
     * Wednesday 09:00 gives 1.
     */
    fun daysBetween(start: Long, end: Long): Int {
        val dateTimeStart = DateTime(start)
        val dateTimeEnd = DateTime(end)
        val days = Days.daysBetween(dateTimeStart, dateTimeEnd)
        Timber.d("daysBetween $start and $end = ${days.days}")
        return days.days
    }

    fun weeksBetween(start: Long, end: Long): Int {
        val dateTimeStart = DateTime(start)
        val dateTimeEnd = DateTime(end)
        val weeks = Weeks.weeksBetween(dateTimeStart, dateTimeEnd)
        Timber.d("weeksBetween $start and $end = ${weeks.weeks}")
        return weeks.weeks
    }

    /**
     * January 15 to March 14 gives 1, as the second month is not yet complete.
     */
    fun monthsBetween(start: Long, end: Long): Int {
        val dateTimeStart = DateTime(start)
        val dateTimeEnd = DateTime(end)
        val months = Months.monthsBetween(dateTimeStart, dateTimeEnd)
        Timber.d("monthsBetween $start and $end = ${months.months}")
        return months.months
    }

    fun isToday(date: Long): Boolean {
        return removeDayTime(date) == removeDayTime(Date().time)
    }
}
