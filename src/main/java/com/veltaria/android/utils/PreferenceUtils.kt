/*
 * Wraps the app's default SharedPreferences in typed get, put, contains and remove calls, keyed
 * either by a string or by a string resource id. Each resource-id overload turns the id into its
 * key with context.getString, then reads or writes exactly as the string-key overload does, so
 * both forms address the same entry. Every call fetches the default preferences again through
 * getPrefs, and this object keeps no state of its own.
 */
package com.veltaria.android.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

object PreferenceUtils {

    fun getBoolean(context: Context, resId: Int, defValue: Boolean): Boolean {
        return getPrefs(context).getBoolean(context.getString(resId), defValue)
    }

    fun getBoolean(context: Context, key: String?, defValue: Boolean): Boolean {
        return getPrefs(context).getBoolean(key, defValue)
    }

    fun getString(context: Context, resId: Int, defValue: String?): String? {
        return getString(context, context.getString(resId), defValue)
    }

    fun getString(context: Context, key: String?, defValue: String?): String? {
        return getPrefs(context).getString(key, defValue)
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * following get sees the new value, but a process crash right after may lose it.
     */
    fun putBoolean(context: Context, key: String?, value: Boolean) {
        getPrefs(context).edit().putBoolean(key, value).apply()
    }

    fun putString(context: Context, resId: Int, value: String?) {
        putString(context, context.getString(resId), value)
    }

    fun putString(context: Context, key: String?, value: String?) {
        getPrefs(context).edit().putString(key, value).apply()
    }

    fun getInt(context: Context, resId: Int, defValue: Int): Int {
        return getInt(context, context.getString(resId), defValue)
    }

    fun putInt(context: Context, resId: Int, value: Int) {
        putInt(context, context.getString(resId), value)
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException
     * instead of returning defValue.
     */
    fun getInt(context: Context, key: String?, defValue: Int): Int {
        return getPrefs(context).getInt(key, defValue)
    }

    fun putInt(context: Context, key: String?, value: Int) {
        getPrefs(context).edit().putInt(key, value).apply()
    }

    fun getLong(context: Context, resId: Int, defValue: Long): Long {
        return getLong(context, context.getString(resId), defValue)
    }

    fun getLong(context: Context, key: String?, defValue: Long): Long {
        return getPrefs(context).getLong(key, defValue)
    }

    fun putLong(context: Context, resId: Int, value: Long) {
        putLong(context, context.getString(resId), value)
    }

    fun putLong(context: Context, key: String?, value: Long) {
        getPrefs(context).edit().putLong(key, value).apply()
    }

    fun contains(context: Context, key: String?): Boolean {
        return getPrefs(context).contains(key)
    }

    fun remove(context: Context, key: String?) {
        getPrefs(context).edit().remove(key).apply()
    }

    private fun getPrefs(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }
}
