/*
 * Lets a view be driven through idle, inhale and exhale phases.
 */
package com.veltaria.android.main.view

interface Breathing {
    fun idle()
    fun inhale(time: Long)
    fun exhale(time: Long)
}
