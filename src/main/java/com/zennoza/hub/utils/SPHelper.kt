/*
 * Wraps the one SharedPreferences file used across the app. init must run before any get or put,
 * or the lateinit field throws UninitializedPropertyAccessException. Writes use apply, so new
 * values can be read at once while saving to disk goes on in the background.
 */
package com.zennoza.hub.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one SharedPreferences, opened by MyApplication.onCreate through init.
 */
object SPHelper {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    fun getBooleanData(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    fun putBooleanData(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getIntData(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    fun putIntData(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun getLongData(key: String, defValue: Long): Long = preferences.getLong(key, defValue)

    fun getStringData(key: String, defValue: String?): String? = preferences.getString(key, defValue)

    fun putStringData(key: String, value: String) = preferences.edit().putString(key, value).apply()
}
