/*
 * Phases of a breath cycle, with IDLE meaning no activity.
 */
package com.veltaria.android.pranayama

enum class BreathAction {
    INHALE,
    EXHALE,
    HOLD,
    HOLD2,
    IDLE
}
