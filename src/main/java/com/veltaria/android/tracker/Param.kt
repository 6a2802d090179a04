/*
 * A key/value string pair attached to an event; id becomes the bundle key.
 */
package com.veltaria.android.tracker

data class Param(
    val id: String,
    val value: String
)
