/*
 * Persists usage in a private SharedPreferences file: one JSON-encoded DailyUsage per calendar
 * day, keyed by its yyyy-MM-dd date, plus an int streak. Reading a day with nothing stored yields
 * a zero-minute record, not null.
 */
package com.veltaria.android.usage.repo

import android.content.Context
import android.content.SharedPreferences
import com.veltaria.android.usage.DailyUsage
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class DailyUsageSharedPreferencesRepo(
    context: Context
) : DailyUsageRepo {
    private val prefs: SharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE)
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Any timestamps that format to the same day share one key, so each save replaces that day's
     * record.
     */
    private fun toKey(date: Date):String {
        return "$KEY_DAILY_STATS_PREFS${dateFormat.format(date)}"
    }
    override fun get(date: Date): DailyUsage {

        val storedEntry =  prefs.getString(toKey(date), null)
        return storedEntry?.let {
            // A stored string that is not valid DailyUsage JSON makes decodeFromString throw.
            Json.decodeFromString<DailyUsage>(it)
        } ?: DailyUsage(date = date.time, totalMinutes = 0)
    }

    override fun save(dailyUsage: DailyUsage) {
        val key = toKey(Date(dailyUsage.date))
        val value = Json.encodeToString(dailyUsage)
        // apply writes to disk later, but the in-memory prefs change at once, so an immediate get
        // sees the new value.
        prefs.edit().putString(key, value).apply()
    }
    override fun getConsecutiveDays(): Int {
        return prefs.getInt(KEY_CONSECUTIVE_DAYS, 0)
    }

    override fun saveConsecutiveDays(consecutiveDays: Int) {
        prefs.edit().putInt(
            KEY_CONSECUTIVE_DAYS, consecutiveDays
        ).apply()
    }



    companion object {
        private const val KEY_DAILY_STATS_PREFS = "daily_stat_"
        private const val KEY_CONSECUTIVE_DAYS = "consecutive_days"
        private const val SHARED_PREFS_FILE_NAME = "daily_usage_prefs"
    }


}
