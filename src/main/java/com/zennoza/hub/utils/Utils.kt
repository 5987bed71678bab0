/*
 * Holds the names shared by the timer, the screens, the receivers and the preferences, along with
 * the phase lengths and the mm:ss format used for display. playstoreIntent and emailIntent launch
 * outside apps and handle a missing handler differently.
 */
package com.zennoza.hub.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.zennoza.hub.R
import com.zennoza.hub.enums.TimerType

/**
 * Preference keys, intent keys and actions, defaults, and the store and mail intents.
 */
object Utils {
    /**
     * SPHelper and StoreUserData both open this same file, so keys written through one can be read
     * through the other.
     */
    const val PREFERENCES_NAME = "zennoza_hub"

    const val IS_SET = "is_set"
    const val APP_OPEN_COUNT = "app_open_count"
    const val REVIEW_SELECTED = "review_selected"
    const val KEY_IS_ADLESS_VERSION = "is_adless_version"
    const val KEY_ADLESS_START_TIME = "adless_start_time"
    const val MINUTES_ADLESS = 30

    // Daily goal in sessions, all sessions shown as the total, and the lifetime count.
    const val KEY_TOTAL_GOALS = "total_goals"
    const val DEFAULT_TOTAL_GOALS = 8
    const val KEY_GOALS = "goals"
    const val KEY_LIFETIME = "lifetime"

    const val KEY_FOR_VIBRATION_SWITCH = "vibration_switch"
    const val KEY_RINGTONE_URI = "ringtone_uri"

    const val BROADCAST_TIMER = "com.zennoza.hub.TIMER"
    const val KEY_FOR_INTENT_LONG_DATA = "remaining_time"
    const val KEY_FOR_INTENT_IS_RUNNING = "is_running"
    const val KEY_FOR_TIMER_TYPE = "timer_type"
    const val NOTIFICATION_ID = "notification_id"
    const val KEY_FOR_DISMISS_NOTIFICATION = "com.zennoza.hub.DISMISS"
    const val KEY_FOR_NEW_TIMER_NOTIFICATION = "com.zennoza.hub.NEW_TIMER"
    const val KEY_FOR_PAUSE_TIMER = "com.zennoza.hub.PAUSE_TIMER"
    const val BROADCAST_UPDATE_HEADER_COUNT_SUB = "com.zennoza.hub.UPDATE_HEADER_COUNT_SUB"
    const val BROADCAST_UPDATE_TYPE = "com.zennoza.hub.UPDATE_TYPE"

    const val POMODORO_MINUTES = 25
    const val SHORT_BREAK_MINUTES = 5
    const val LONG_BREAK_MINUTES = 15

    /**
     * Multiplies minutes by 60,000; LOOP and POMODORO share the focus length, and SHORT_BREAK
     * gives 300,000 ms.
     */
    fun lengthInMillis(type: TimerType): Long = 60_000L * when (type) {
        TimerType.SHORT_BREAK -> SHORT_BREAK_MINUTES
        TimerType.LONG_BREAK -> LONG_BREAK_MINUTES
        else -> POMODORO_MINUTES
    }

    /**
     * Whole minutes, then leftover seconds, both zero-padded: 1,500,000 gives "25:00" and 61,000
     * gives "01:01"; partial seconds are dropped.
     */
    fun formatTime(millis: Long): String = String.format("%02d:%02d", millis / 60_000, millis / 1000 % 60)

    /**
     * Opens this app's store page: the market app, else the web page.
     */
    fun playstoreIntent(activity: Activity) {
        // When no store app handles the market URI, ActivityNotFoundException switches to the web
        // page.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
        }
    }

    /**
     * Opens a feedback mail in the user's mail app.
     */
    fun emailIntent(activity: Activity) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " Feedback")
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // With no mail app, nothing opens and the error is only printed.
            e.printStackTrace()
        }
    }
}
