/*
 * Forwards timer broadcasts to a listener and resets the home-screen timer widget. A broadcast
 * carrying the remaining-time long is passed to the registered ITimerReceiver, and the first
 * TimerWidgetProvider widget is reset only while TimeManager reports STOPPED. The mere presence of
 * the is-running key signals a pause. Callbacks are skipped while no listener has been set through
 * setiTimerReceiver.
 */
package com.zennoza.hub.utils

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.zennoza.hub.enums.TimerState
import com.zennoza.hub.interfaces.ITimerReceiver
import com.zennoza.hub.widget.TimerWidgetProvider

class MyReceiver : BroadcastReceiver() {

    private var iTimerReceiver: ITimerReceiver? = null

    private lateinit var mAppWidgetManager:AppWidgetManager
    private lateinit var mComponentName: ComponentName
    private var mAppWidgetIds: IntArray? = null

    fun getiTimerReceiver() = iTimerReceiver

    fun setiTimerReceiver(iTimerReceiver: ITimerReceiver) {
        this.iTimerReceiver = iTimerReceiver
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Intents without extras are ignored entirely.
        val extras = intent.extras ?: return

        if (extras.containsKey(Utils.KEY_FOR_INTENT_LONG_DATA)) {
            val millisRemaining: Long =
                intent.getLongExtra(Utils.KEY_FOR_INTENT_LONG_DATA, -1)

            iTimerReceiver?.onRemainingTimeReceive(millisRemaining)

            if (TimeManager.instance.currentState == TimerState.STOPPED) {
                mAppWidgetManager = AppWidgetManager.getInstance(context)
                mComponentName = ComponentName(context.packageName, TimerWidgetProvider::class.java.name)
                mAppWidgetIds = mAppWidgetManager.getAppWidgetIds(mComponentName)

                // Only the first widget id is updated, even when several widgets exist.
                mAppWidgetIds?.let {
                    if (it.isNotEmpty()) {
                        TimerWidgetProvider.updateAppWidget(
                            context,
                            mAppWidgetManager,
                            it[0],
                            TimerWidgetProvider.ACTION_TIMER_RESET
                        )
                    }
                }
            }
        }
        // This is checked independently of the first key, so one intent can trigger both
        // callbacks, and the extra's value is never read.
        if (extras.containsKey(Utils.KEY_FOR_INTENT_IS_RUNNING)) {
            iTimerReceiver?.onTimerPause(isTimerRunning = false)
        }
    }
}
