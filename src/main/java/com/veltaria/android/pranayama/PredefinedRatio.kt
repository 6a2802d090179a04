/*
 * Lists the fixed ratios a Session can use; toBreathingRatio gives their timings.
 */
package com.veltaria.android.pranayama

enum class PredefinedRatio {
    i2e3, i4e4, i4e6, i5e5, i6e6, i5e7;
}
