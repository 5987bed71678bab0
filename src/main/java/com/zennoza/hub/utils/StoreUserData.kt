package com.zennoza.hub.utils

import android.content.Context

/**
 * Reads and writes the user's counters and choices in the app's preferences; a missing value reads
 * as 0 or false.
 */
class StoreUserData(context: Context) {
    private val preferences = context.getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getInt(key: String): Int = preferences.getInt(key, 0)

    fun setInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun setBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
}
