/*
 * Builds and refreshes a home-screen widget whose single button plays or pauses the shared loop
 * timer held by TimeManager. onUpdate draws each widget from the timer's current type and state,
 * and taps come back to onReceive as broadcasts to this same class. onReceive checks the timer
 * state, drives TimeManager, and then calls updateAppWidget to swap the icon and the action the
 * next tap will send. The button therefore toggles: a widget showing pause sends the pause action,
 * and one showing play sends play.
 */
package com.zennoza.hub.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.Toast

import com.zennoza.hub.R
import com.zennoza.hub.enums.TimerState
import com.zennoza.hub.enums.TimerType
import com.zennoza.hub.utils.TimeManager

class LoopWidgetProvider: AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Each widget id gets its own RemoteViews and click intent, so several placed widgets are
        // redrawn independently.
        for (appWidgetId in appWidgetIds) {

            val views = RemoteViews(context.packageName, R.layout.loop_widget_provider)
            val intent = Intent(context, LoopWidgetProvider::class.java)
            // Play is the default action, replaced with pause only in the running-loop branch
            // below.
            intent.action = ACTION_TIMER_LOOP_PLAY
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // A pause icon, sending pause, is shown only while the loop timer is active and neither
            // stopped nor paused; any other timer type shows play.
            if(TimeManager.getInstance().currentType == TimerType.LOOP){
                if(TimeManager.getInstance().currentState == TimerState.STOPPED || TimeManager.getInstance().currentState == TimerState.PAUSE){
                    views.setImageViewResource(R.id.imageView_play, R.drawable.ic_play)
                }else{
                    intent.action = ACTION_TIMER_LOOP_PAUSE
                    views.setImageViewResource(R.id.imageView_play, R.drawable.ic_pause)
                }
            }else {
                views.setImageViewResource(R.id.imageView_play, R.drawable.ic_play)
            }
            // Using the widget id as the request code keeps each widget's PendingIntent distinct,
            // since the extra alone does not make two intents differ.
            val pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0)
            views.setOnClickPendingIntent(R.id.imageView_play, pendingIntent)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    companion object {
        val ACTION_TIMER_LOOP_PLAY = "com.zennoza.hub.LOOP_PLAY"
        val ACTION_TIMER_LOOP_PAUSE = "com.zennoza.hub.LOOP_PAUSE"
        val ACTION_TIMER_LOOP_REDU = "com.zennoza.hub.LOOP_REDU"

        /**
         * Redraws one widget for the state an action has just produced: after play it shows pause
         * and wires pause; after redu, pause or any other action it shows play and wires play.
         */
        fun updateAppWidget(
            context: Context, appWidgetManager: AppWidgetManager,
            appWidgetId: Int, action: String) {
            val views = RemoteViews(context.packageName, R.layout.loop_widget_provider)
            val intent = Intent(context, LoopWidgetProvider::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            when(action){
                ACTION_TIMER_LOOP_PLAY -> {
                    intent.action = ACTION_TIMER_LOOP_PAUSE
                    views.setImageViewResource(R.id.imageView_play, R.drawable.ic_pause)
                }
                ACTION_TIMER_LOOP_REDU -> {
                    intent.action = ACTION_TIMER_LOOP_PLAY
                    views.setImageViewResource(R.id.imageView_play, R.drawable.ic_play)
                }
                else -> {
                    intent.action = ACTION_TIMER_LOOP_PLAY
                    views.setImageViewResource(R.id.imageView_play, R.drawable.ic_play)
                }
            }

            views.setOnClickPendingIntent(
                R.id.imageView_play,
                PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intent,
                    0
                )
            )
            appWidgetManager.updateAppWidget(appWidgetId, views)

        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // The base class still dispatches the standard widget broadcasts, such as updates to
        // onUpdate, before the custom actions are checked.
        super.onReceive(context, intent)
        if(intent == null || intent.action == null) return
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // With no extras the id falls back to -1; with extras that lack the id it falls back to 0.
        val appWidgetId = intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) ?: -1

        if (intent.action == ACTION_TIMER_LOOP_PLAY) {
            // A play tap is ignored while a timer is running; otherwise a paused or stopped timer
            // of any type is reset, switched to the loop type and started.
            if (TimeManager.getInstance().currentState == TimerState.STOPPED || TimeManager.getInstance().currentState == TimerState.PAUSE) {
                Toast.makeText(context, "Play", Toast.LENGTH_LONG).show()
                TimeManager.getInstance().resetTimer()
                TimeManager.getInstance().cancelNotification()
                TimeManager.getInstance().currentType = TimerType.LOOP
                TimeManager.getInstance().startTimer()
                updateAppWidget(context, appWidgetManager, appWidgetId, ACTION_TIMER_LOOP_PLAY)
            }
        } else if(intent.action == ACTION_TIMER_LOOP_PAUSE) {
            // Pause acts only on a running loop timer, so a tap cannot pause a timer of another
            // type.
            if (TimeManager.getInstance().currentState == TimerState.RUNNING && TimeManager.getInstance().currentType == TimerType.LOOP) {
                Toast.makeText(context, "Pause", Toast.LENGTH_LONG).show()
                TimeManager.getInstance().pauseTimer()
                updateAppWidget(context, appWidgetManager, appWidgetId, ACTION_TIMER_LOOP_PAUSE)
            }
        }
        else if(intent.action == ACTION_TIMER_LOOP_REDU){
            // Redu changes no timer state and only resets the widget to its play icon and action.
            updateAppWidget(context, appWidgetManager, appWidgetId, ACTION_TIMER_LOOP_REDU)
        }
    }
}
