/*
 * Drives a home-screen timer widget whose buttons send broadcasts back to this same provider.
 * onUpdate binds a click PendingIntent per button for each widget instance. onReceive maps the
 * incoming action to TimeManager calls that choose the timer type, start, pause or reset, then
 * calls updateAppWidget to rebuild the widget's RemoteViews. Timer state lives in the TimeManager
 * singleton, so the widget reflects that shared state rather than keeping its own. The reset
 * button is shown and wired only when MyApplication.isPremiumVersion() returns true.
 */
package com.zennoza.hub.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast

import com.zennoza.hub.MyApplication
import com.zennoza.hub.R
import com.zennoza.hub.enums.TimerState
import com.zennoza.hub.enums.TimerType
import com.zennoza.hub.utils.TimeManager

class TimerWidgetProvider : AppWidgetProvider() {
    /**
     * These strings are both the intent actions the buttons send and the values onReceive compares
     * against, so changing one string changes both sides at once.
     */
    companion object {
        val ACTION_TIMER_CHILL: String = "com.zennoza.hub.CHILL"
        val ACTION_TIMER_TEA: String = "com.zennoza.hub.TEA"
        val ACTION_TIMER_WORK: String = "com.zennoza.hub.WORK"
        val ACTION_TIMER_PLAY: String = "com.zennoza.hub.PLAY"
        val ACTION_TIMER_PAUSE: String = "com.zennoza.hub.PAUSE"
        val ACTION_TIMER_RESET: String = "com.zennoza.hub.RESET"

        /**
         * Builds a fresh RemoteViews for one widget and pushes it with
         * appWidgetManager.updateAppWidget, so every click intent must be set again here; any view
         * this action does not touch keeps the layout's default. The action chooses the
         * highlights. RESET clears the three type buttons, a type action or PLAY highlights one
         * type button, and PAUSE records no type background call. Example: PLAY with currentType
         * SHORT_BREAK gives tea the rounded background, chill and work transparent, the pause icon
         * on the play button and a transparent pause button.
         */
        fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, action: String) {
            // Construct the RemoteViews object.
            val views = RemoteViews(context.packageName, R.layout.timer_widget_provider)
            // Pending intent
            var intent = Intent(context, TimerWidgetProvider::class.java)
            intent.action = ACTION_TIMER_CHILL
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // The request code is the widget id, so different widgets get distinct PendingIntents.
            // Within one widget the buttons still get separate PendingIntents because their
            // actions differ. Flags 0 means an existing matching PendingIntent is reused.
            var pendingIntent: PendingIntent? = PendingIntent.getBroadcast(context, appWidgetId, intent, 0)
            if (action == ACTION_TIMER_RESET) {
                views.setInt(R.id.imageView_chill, "setBackgroundResource", android.R.color.transparent)
            } else {
                // With PLAY, the highlighted type comes from TimeManager: POMODORO maps to the
                // chill button, SHORT_BREAK to tea and LONG_BREAK to work.
                if (action == ACTION_TIMER_CHILL || (action == ACTION_TIMER_PLAY && TimeManager.getInstance().currentType == TimerType.POMODORO)) {
                    views.setInt(R.id.imageView_chill, "setBackgroundResource", R.drawable.drawable_button_back_round_corner)
                } else if (action == ACTION_TIMER_PAUSE) {
                    // Pause leaves the background as it is
                } else {
                    views.setInt(R.id.imageView_chill, "setBackgroundResource", android.R.color.transparent)
                }
            }
            views.setOnClickPendingIntent(R.id.imageView_chill, pendingIntent)

            intent = Intent(context, TimerWidgetProvider::class.java)
            intent.action = ACTION_TIMER_TEA
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0)
            if (action == ACTION_TIMER_RESET) {
                views.setInt(R.id.imageView_tea, "setBackgroundResource", android.R.color.transparent)
            } else {
                if (action == ACTION_TIMER_TEA || (action == ACTION_TIMER_PLAY && TimeManager.getInstance().currentType == TimerType.SHORT_BREAK)) {
                    views.setInt(R.id.imageView_tea, "setBackgroundResource", R.drawable.drawable_button_back_round_corner)
                } else if (action == ACTION_TIMER_PAUSE) {
                    // Pause leaves the background as it is
                } else {
                    views.setInt(R.id.imageView_tea, "setBackgroundResource", android.R.color.transparent)
                }
            }
            views.setOnClickPendingIntent(R.id.imageView_tea, pendingIntent)

            intent = Intent(context, TimerWidgetProvider::class.java)
            intent.action = ACTION_TIMER_WORK
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0)
            if (action == ACTION_TIMER_RESET) {
                views.setInt(R.id.imageView_work, "setBackgroundResource", android.R.color.transparent)
            } else {
                // The work button is tied to LONG_BREAK, matching the type that onReceive sets for
                // ACTION_TIMER_WORK.
                if (action == ACTION_TIMER_WORK || (action == ACTION_TIMER_PLAY && TimeManager.getInstance().currentType == TimerType.LONG_BREAK)) {
                    views.setInt(R.id.imageView_work, "setBackgroundResource", R.drawable.drawable_button_back_round_corner)
                } else if (action == ACTION_TIMER_PAUSE) {
                    // Pause leaves the background as it is
                } else {
                    views.setInt(R.id.imageView_work, "setBackgroundResource", android.R.color.transparent)
                }
            }
            views.setOnClickPendingIntent(R.id.imageView_work, pendingIntent)

            intent = Intent(context, TimerWidgetProvider::class.java)
            intent.action = ACTION_TIMER_PLAY
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0)
            // Only PLAY and PAUSE change this icon. PLAY shows the pause glyph because the timer
            // is now running, and PAUSE shows the play glyph again. Any other action leaves the
            // layout's default icon.
            if (action == ACTION_TIMER_PLAY) {
                views.setInt(R.id.imageView_play , "setImageResource", R.drawable.ic_pause)
            } else if (action == ACTION_TIMER_PAUSE) {
                views.setInt(R.id.imageView_play , "setImageResource", R.drawable.ic_play)
            }
            views.setOnClickPendingIntent(R.id.imageView_play, pendingIntent)

            intent = Intent(context, TimerWidgetProvider::class.java)
            intent.action = ACTION_TIMER_PAUSE
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0)
            // The pause button is highlighted exactly when the action is PAUSE. The PAUSE pass
            // that onReceive makes after a type change therefore ends with it highlighted.
            if (action == ACTION_TIMER_PAUSE) {
                views.setInt(R.id.imageView_pause, "setBackgroundResource", R.drawable.drawable_button_back_round_corner)
            } else {
                views.setInt(R.id.imageView_pause, "setBackgroundResource", android.R.color.transparent)
            }
            views.setOnClickPendingIntent(R.id.imageView_pause, pendingIntent)

            // When the premium check passes, the reset button is wired, and a RESET action also
            // cancels the notification here, in addition to the cancel that onReceive performs.
            // Otherwise reset is GONE. imageView_stub is made VISIBLE in both branches.
            if(MyApplication.isPremiumVersion()) {
                intent = Intent(context, TimerWidgetProvider::class.java)
                intent.action = ACTION_TIMER_RESET
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0)
                if (action == ACTION_TIMER_RESET) {
                    TimeManager.getInstance().cancelNotification()
                }
                views.setViewVisibility(R.id.imageView_reset, View.VISIBLE)
                views.setViewVisibility(R.id.imageView_stub, View.VISIBLE)
                views.setOnClickPendingIntent(R.id.imageView_reset, pendingIntent)
            } else {
                views.setViewVisibility(R.id.imageView_reset, View.GONE)
                views.setViewVisibility(R.id.imageView_stub, View.VISIBLE)
            }

            // Instruct the widget manager to update the widget.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    /**
     * Rebinds only the click intents and the premium-dependent visibility, without reading
     * TimeManager. Backgrounds and icons therefore come from the layout until a button press leads
     * to updateAppWidget.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {


        Log.d("TestData", "Data : " + appWidgetIds.size)
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            Log.d("TestData", "Data id : " + appWidgetId)
            // Construct the RemoteViews object.
            val views = RemoteViews(context.packageName, R.layout.timer_widget_provider)
            // Pending intent
            var intent = Intent(context, TimerWidgetProvider::class.java)
            intent.action = ACTION_TIMER_CHILL
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            views.setOnClickPendingIntent(R.id.imageView_chill, PendingIntent.getBroadcast(context, appWidgetId, intent, 0))

            intent = Intent(context, TimerWidgetProvider::class.java)
            intent.action = ACTION_TIMER_TEA
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            views.setOnClickPendingIntent(R.id.imageView_tea, PendingIntent.getBroadcast(context, appWidgetId, intent, 0))

            intent = Intent(context, TimerWidgetProvider::class.java)
            intent.action = ACTION_TIMER_WORK
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            views.setOnClickPendingIntent(R.id.imageView_work, PendingIntent.getBroadcast(context, appWidgetId, intent, 0))

            intent = Intent(context, TimerWidgetProvider::class.java)
            intent.action = ACTION_TIMER_PLAY
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            views.setOnClickPendingIntent(R.id.imageView_play, PendingIntent.getBroadcast(context, appWidgetId, intent, 0))

            intent = Intent(context, TimerWidgetProvider::class.java)
            intent.action = ACTION_TIMER_PAUSE
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            views.setOnClickPendingIntent(R.id.imageView_pause, PendingIntent.getBroadcast(context, appWidgetId, intent, 0))

            // Same premium rule as updateAppWidget: reset is visible and wired only for premium,
            // while the stub is always visible.
            if(MyApplication.isPremiumVersion()) {
                intent = Intent(context, TimerWidgetProvider::class.java)
                intent.action = ACTION_TIMER_RESET
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                views.setViewVisibility(R.id.imageView_reset, View.VISIBLE)
                views.setViewVisibility(R.id.imageView_stub, View.VISIBLE)
                views.setOnClickPendingIntent(R.id.imageView_reset, PendingIntent.getBroadcast(context, appWidgetId, intent, 0))
            } else {
                views.setViewVisibility(R.id.imageView_reset, View.GONE)
                views.setViewVisibility(R.id.imageView_stub, View.VISIBLE)
            }

            // Instruct the widget manager to update the widget.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    override fun onEnabled(context: Context) {
        MyApplication.isPremiumVersion()
    }

    override fun onDisabled(context: Context) {
    }

    /**
     * super.onReceive runs first so the standard widget broadcasts still reach onUpdate and the
     * other callbacks. The button actions are then handled by the chain below, and any other
     * action falls through with no effect.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        Log.d("TestData", "Widget : onReceive")

        if (intent == null) {
            return
        }

        if (intent.action == null) {
            return
        }

        val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
        // With no extras the id becomes -1. With extras but no id key it becomes
        // INVALID_APPWIDGET_ID, which is 0. Intents built by this class always carry the id.
        val appWidgetId: Int = intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)?: -1
        // Selecting a type resets the timer and cancels the notification, then redraws twice. The
        // first pass highlights the chosen type. The PAUSE pass shows the play icon and highlights
        // the pause button. Each pass replaces the whole RemoteViews, so the second pass decides
        // what is finally shown.
        if (intent.action == ACTION_TIMER_CHILL) {
            Toast.makeText(context, "Focus", Toast.LENGTH_LONG).show()
            TimeManager.getInstance().setCurrentType(TimerType.POMODORO)
            TimeManager.getInstance().resetTimer()
            TimeManager.getInstance().cancelNotification()
            updateAppWidget(context, appWidgetManager, appWidgetId, ACTION_TIMER_CHILL)
            updateAppWidget(context, appWidgetManager, appWidgetId, ACTION_TIMER_PAUSE)

        } else if (intent.action == ACTION_TIMER_TEA) {
            Toast.makeText(context, "Short Break", Toast.LENGTH_LONG).show()
            TimeManager.getInstance().setCurrentType(TimerType.SHORT_BREAK)
            TimeManager.getInstance().resetTimer()
            TimeManager.getInstance().cancelNotification()
            updateAppWidget(context, appWidgetManager, appWidgetId, ACTION_TIMER_TEA)
            updateAppWidget(context, appWidgetManager, appWidgetId, ACTION_TIMER_PAUSE)

        } else if (intent.action == ACTION_TIMER_WORK) {
            Toast.makeText(context, "Long Break", Toast.LENGTH_LONG).show()
            TimeManager.getInstance().setCurrentType(TimerType.LONG_BREAK)
            TimeManager.getInstance().resetTimer()
            TimeManager.getInstance().cancelNotification()
            updateAppWidget(context, appWidgetManager, appWidgetId, ACTION_TIMER_WORK)
            updateAppWidget(context, appWidgetManager, appWidgetId, ACTION_TIMER_PAUSE)

        } else if (intent.action == ACTION_TIMER_PLAY) {
            // PLAY acts as a toggle. From STOPPED or PAUSE it starts the timer and redraws with
            // PLAY; from RUNNING it pauses and redraws with PAUSE. Any other state does nothing
            // and the widget is not redrawn.
            if (TimeManager.getInstance().currentState == TimerState.STOPPED || TimeManager.getInstance().currentState == TimerState.PAUSE) {
                Toast.makeText(context, "Play", Toast.LENGTH_LONG).show()
                TimeManager.getInstance().startTimer()
                updateAppWidget(context, appWidgetManager, appWidgetId, ACTION_TIMER_PLAY)
            } else if (TimeManager.getInstance().currentState == TimerState.RUNNING) {
                Toast.makeText(context, "Pause", Toast.LENGTH_LONG).show()
                TimeManager.getInstance().pauseTimer()
                updateAppWidget(context, appWidgetManager, appWidgetId, ACTION_TIMER_PAUSE)

            }
        } else if (intent.action == ACTION_TIMER_PAUSE) {
            // The pause button acts only while the timer is RUNNING. Pressing it when the timer is
            // stopped or paused shows no toast and changes nothing.
            if (TimeManager.getInstance().currentState == TimerState.RUNNING) {
                Toast.makeText(context, "Pause", Toast.LENGTH_LONG).show()
                TimeManager.getInstance().pauseTimer()
                updateAppWidget(context, appWidgetManager, appWidgetId, ACTION_TIMER_PAUSE)
            }
        } else if (intent.action == ACTION_TIMER_RESET) {
            // Reset acts only on a RUNNING or PAUSE timer. It lowers the round counter, resets the
            // timer and cancels the notification, then redraws with RESET, which clears the type
            // highlights, followed by PAUSE.
            if (TimeManager.getInstance().currentState == TimerState.RUNNING || TimeManager.getInstance().currentState == TimerState.PAUSE) {
                Toast.makeText(context, "Redo", Toast.LENGTH_LONG).show()
                TimeManager.getInstance().decreaseRoundCounter()
                TimeManager.getInstance().resetTimer()
                TimeManager.getInstance().cancelNotification()
                updateAppWidget(context, appWidgetManager, appWidgetId, ACTION_TIMER_RESET)
                updateAppWidget(context, appWidgetManager, appWidgetId, ACTION_TIMER_PAUSE)
            }
        }
    }
}
