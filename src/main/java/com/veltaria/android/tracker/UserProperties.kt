package com.veltaria.android.tracker

/**
 * Holds the property names passed to setUserProperty. They are already in snake case, so
 * toSnakeCase leaves them unchanged. backgroundCurrent has the same value as the practice
 * parameter key "app_in_background".
 */
object UserProperties {
    const val sessionStartedTimes = "session_started_times"
    const val sessionCompletedTimes = "session_completed_times"

    const val activeDays = "active_days"

    const val completedTimeTotal = "completed_time_total"

    const val screenCurrent = "screen_current"
    const val timerCurrent = "timer_current"
    const val ratioCurrent = "ratio_current"
    const val soundCurrent = "sound_current"
    const val backgroundCurrent = Events.BreathingPractice.Params.paramAppInBackground

    const val cohortDay = "cohort_day"
    const val cohortWeek = "cohort_week"
    const val cohortMonth = "cohort_month"
}
