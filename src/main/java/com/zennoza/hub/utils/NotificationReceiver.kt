/*
 * Handles actions sent from the timer notification buttons and drives the shared TimeManager
 * instance from them. A dismiss action resets the pomodoro count and stops the alerts. A new-timer
 * action moves to the next timer in the cycle. A pause action toggles between paused and running.
 * After switching the timer type it broadcasts an update so the interface can refresh.
 */
package com.zennoza.hub.utils

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.zennoza.hub.enums.TimerState
import com.zennoza.hub.enums.TimerType

class NotificationReceiver : BroadcastReceiver() {
    private lateinit var timerType: TimerType
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Defaults to 0 when the intent carries no id.
        val notificationID: Int = intent.getIntExtra(Utils.NOTIFICATION_ID, 0)

        if (intent.hasExtra(Utils.KEY_FOR_TIMER_TYPE)) timerType =
            intent.getSerializableExtra(Utils.KEY_FOR_TIMER_TYPE) as TimerType

        if (action == Utils.KEY_FOR_DISMISS_NOTIFICATION) {
            Log.d("KESTREL", "ACTION DISMISS Pressed")
            // Resetting the counter restarts the long-break cycle from the first pomodoro.
            TimeManager.getInstance().pomoCounter = 0
            cancel(context, notificationID)
            TimeManager.getInstance().stopSound()
            TimeManager.getInstance().stopVibration()
        } else if (action == Utils.KEY_FOR_NEW_TIMER_NOTIFICATION) {
            Log.d("KESTREL", "ACTION NEW TIMER PRESSED")
            startTimer(context, notificationID)

            TimeManager.getInstance().stopSound()
            TimeManager.getInstance().stopVibration()
        } else if (action == Utils.KEY_FOR_PAUSE_TIMER) {
            // Acts as a toggle: any state other than RUNNING starts the timer.
            if (TimeManager.getInstance().currentState === TimerState.RUNNING) {
                TimeManager.getInstance().pauseTimer()
            } else {
                TimeManager.getInstance().startTimer()
            }
        }

    }

    /**
     * Picks the timer that follows the one in timerType, then resets and starts it. It then
     * signals the interface and removes the notification.
     */
    fun startTimer(context: Context, id: Int) {
        if (timerType == null) return

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        when (timerType) {
            TimerType.LONG_BREAK, TimerType.SHORT_BREAK -> {
                Log.d("TEST", "Timer type: " + timerType)
                TimeManager.getInstance().currentType = TimerType.POMODORO
                TimeManager.getInstance().resetTimer()
                TimeManager.getInstance().startTimer()
            }
            TimerType.POMODORO -> {
                Log.d("TEST", "Timer type: " + timerType)

                // Example: a counter of 3 becomes 4, which selects a long break and resets the
                // counter to 0. A counter of 1 becomes 2 and selects a short break.
                TimeManager.getInstance().pomoCounter++
                if (TimeManager.getInstance().pomoCounter >= 4) {
                    //long break
                    TimeManager.getInstance().currentType = TimerType.LONG_BREAK
                    TimeManager.getInstance().pomoCounter = 0
                } else {
                    //short break
                    TimeManager.getInstance().currentType = TimerType.SHORT_BREAK
                }


                TimeManager.getInstance().resetTimer()
                TimeManager.getInstance().startTimer()

            }
            else -> {
            }
        }

        //update UI
        val broadcast = Intent()
        // The intent carries no extras; only its action signals that the timer type changed.
        broadcast.action = Utils.BROADCAST_UPDATE_TYPE
        context.sendBroadcast(broadcast)


        manager.cancel(id)
    }

    companion object {
        fun cancel(context: Context, id: Int) {
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


            // Removes every notification this app has posted, not only the one matching id.
            manager.cancelAll()
        }
    }
}
