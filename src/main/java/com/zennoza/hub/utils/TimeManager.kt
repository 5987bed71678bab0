/*
 * Runs one countdown at a time on the main thread, driven by a Runnable that re-posts itself every
 * second, and reports it through broadcasts, a status notification and the loop widget.
 * startTimer, pauseTimer and resetTimer move currentState between STOPPED, RUNNING and PAUSE, and
 * each tick takes 1000 ms off remainingMillis until finish. In LOOP, loopPhase names the phase
 * actually timed, and finish hands off to startNextPhase, which chooses the next phase from
 * pomoCounter and, for a task, stops after loopRounds focus rounds counted in roundCounter. The
 * state lives in a lazily created singleton used by MainActivity and TasksFragment.
 */
package com.zennoza.hub.utils

import android.app.NotificationManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import com.activeandroid.query.Select
import com.zennoza.hub.MyApplication
import com.zennoza.hub.R
import com.zennoza.hub.enums.TimerState
import com.zennoza.hub.enums.TimerType
import com.zennoza.hub.pojos.PomoStats
import com.zennoza.hub.widget.LoopWidgetProvider

/**
 * The app's one timer. It counts the current type down on the main looper, broadcasting the
 * remaining time every second, and at zero records a finished focus session, posts the finish
 * notification, plays the chosen sound and vibrates. LOOP runs focus and break phases on its own.
 */
class TimeManager private constructor() {

    // Any new type ends a task's limited loop; a task sets its rounds after choosing LOOP.
    @set:JvmName("assignCurrentType")
    var currentType: TimerType = TimerType.POMODORO
        set(value) {
            field = value
            // Even assigning the same type again clears the limit.
            loopRounds = 0
        }
    /**
     * Changed only inside this class; STOPPED at first and after each finish or reset.
     */
    var currentState = TimerState.STOPPED
        private set
    /**
     * Focus phases finished in LOOP since the last long break; when it reaches 4, the next break
     * is long and the count returns to 0.
     */
    var pomoCounter = 0
    /**
     * Focus phases started since the last startLoop or endLoop; after a break, a task's loop ends
     * once this reaches loopRounds.
     */
    var roundCounter = 0
        private set
    /**
     * Starts at the focus length, 25 minutes or 1,500,000 ms, and stays at 0 after a finish until
     * the next start or reset.
     */
    var remainingMillis = Utils.lengthInMillis(TimerType.POMODORO)
        private set

    // The phase that LOOP is running, and the rounds a task's loop stops after (0: no limit).
    private var loopPhase = TimerType.POMODORO
    private var loopRounds = 0
    private var ringtone: Ringtone? = null
    /**
     * Ticks run on the main thread, the same thread as the UI that reads this state.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Read through the application object on every use, so the singleton holds no activity.
     */
    private val context: Context
        get() = MyApplication.instance

    // Built once per application: building it registers the channels, which the ticks need not repeat.
    private var cachedNotificationHelper: NotificationHelper? = null
    /**
     * Reused while its baseContext is the same object as context; otherwise a new helper is built
     * and cached.
     */
    private val notificationHelper: NotificationHelper
        get() = cachedNotificationHelper?.takeIf { it.baseContext === context }
            ?: NotificationHelper(context).also { cachedNotificationHelper = it }

    /**
     * The type actually timed: the current phase in LOOP, otherwise the chosen type; lengths,
     * titles and session records all use it.
     */
    private val phaseType: TimerType
        get() = if (currentType == TimerType.LOOP) loopPhase else currentType

    /**
     * Example: from 1,500,000 ms, the 1499th tick broadcasts 00:01 and the 1500th reaches 0, so
     * finish runs instead of another broadcast.
     */
    private val tick = object : Runnable {
        override fun run() {
            remainingMillis -= 1000
            if (remainingMillis <= 0) {
                finish()
                return
            }
            sendRemainingTime()
            showOnGoingNotification()
            // Re-posts only while running; pause and reset remove the pending post, and finish
            // returns before this line.
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * The setter of currentType is renamed on the JVM so that it does not clash with this
     * function's signature.
     */
    fun setCurrentType(type: TimerType) {
        currentType = type
    }

    /**
     * Starts the current type from its full length when stopped, or goes on from a pause.
     */
    fun startTimer() {
        // A second start posts no second tick loop.
        if (currentState == TimerState.RUNNING) return
        if (currentState == TimerState.STOPPED) {
            // Only a start from STOPPED reloads the full length and counts a focus round; resuming
            // from PAUSE keeps both the time and the round.
            remainingMillis = Utils.lengthInMillis(phaseType)
            if (phaseType == TimerType.POMODORO) roundCounter++
        }
        currentState = TimerState.RUNNING
        // The first tick comes a full second later, so the lines below show the starting value
        // right away.
        handler.postDelayed(tick, 1000)
        sendRemainingTime()
        showOnGoingNotification()
    }

    fun pauseTimer() {
        if (currentState != TimerState.RUNNING) return
        handler.removeCallbacks(tick)
        currentState = TimerState.PAUSE
        // This broadcast carries only the running flag, not the time.
        context.sendBroadcast(Intent(Utils.BROADCAST_TIMER).putExtra(Utils.KEY_FOR_INTENT_IS_RUNNING, false))
        showOnGoingNotification()
    }

    /**
     * Also used by startLoop and endLoop. It puts LOOP back at its focus phase and reloads the
     * full length, but leaves pomoCounter, roundCounter and the status notification as they are.
     */
    fun resetTimer() {
        handler.removeCallbacks(tick)
        currentState = TimerState.STOPPED
        loopPhase = TimerType.POMODORO
        remainingMillis = Utils.lengthInMillis(phaseType)
        sendRemainingTime()
    }

    /**
     * Runs a task: LOOP from its first focus, stopping after the given rounds.
     */
    fun startLoop(rounds: Int) {
        // Resetting removes any pending tick and puts LOOP back at focus; the status notification
        // is cleared separately.
        resetTimer()
        cancelNotification()
        currentType = TimerType.LOOP
        loopRounds = rounds
        // startTimer then counts this first focus as round 1. Example: rounds 2 runs focus, break,
        // focus, break, then ends; 0 or less sets no limit.
        roundCounter = 0
        startTimer()
    }

    /**
     * Takes back the round of an interrupted focus phase.
     */
    fun decreaseRoundCounter() {
        // Counts only during a focus phase and never goes below 0.
        if (phaseType == TimerType.POMODORO && roundCounter > 0) roundCounter--
    }

    fun cancelNotification() {
        notificationManager().cancel(ON_GOING_NOTIFICATION_ID)
    }

    fun stopSound() {
        ringtone?.stop()
    }

    fun stopVibration() {
        vibrator().cancel()
    }

    /**
     * Only finished focus phases are recorded as sessions.
     */
    private fun finish() {
        val finishedType = phaseType
        currentState = TimerState.STOPPED
        remainingMillis = 0
        cancelNotification()
        if (finishedType == TimerType.POMODORO) recordSession()
        showFinishNotification(finishedType)
        playSound()
        if (SPHelper.getBooleanData(Utils.KEY_FOR_VIBRATION_SWITCH, true)) {
            // Timings in ms: wait 0, buzz 500, pause 250, buzz 500; -1 means no repeat. Vibration
            // is on unless the switch has been turned off.
            vibrator().vibrate(longArrayOf(0, 500, 250, 500), -1)
        }
        // Broadcasts 0 so the display shows 00:00 before any next phase starts.
        sendRemainingTime()
        // Only LOOP continues by itself; other types stay stopped at 0 until started again.
        if (currentType == TimerType.LOOP) startNextPhase(finishedType)
    }

    /**
     * After a focus comes a short break, or a long one after every fourth focus; after a break the
     * next round, unless a task's rounds are done.
     */
    private fun startNextPhase(finishedType: TimerType) {
        if (finishedType == TimerType.POMODORO) {
            // Example: counts 1, 2 and 3 give short breaks; the fourth focus gives a long break
            // and resets the count to 0.
            pomoCounter++
            if (pomoCounter >= 4) {
                loopPhase = TimerType.LONG_BREAK
                pomoCounter = 0
            } else {
                loopPhase = TimerType.SHORT_BREAK
            }
        } else if (loopRounds > 0 && roundCounter >= loopRounds) {
            endLoop()
            return
        } else {
            loopPhase = TimerType.POMODORO
        }
        // finish has already set STOPPED, so this loads the new phase's full length.
        startTimer()
    }

    private fun endLoop() {
        // Clears the limit and rounds, resets to a stopped focus, then redraws every placed loop
        // widget with the end action.
        loopRounds = 0
        roundCounter = 0
        resetTimer()
        val appWidgetManager = AppWidgetManager.getInstance(context)
        for (id in appWidgetManager.getAppWidgetIds(ComponentName(context, LoopWidgetProvider::class.java))) {
            LoopWidgetProvider.updateAppWidget(context, appWidgetManager, id, LoopWidgetProvider.ACTION_TIMER_LOOP_REDU)
        }
    }

    private fun recordSession() {
        // Adds one to the current date's count, the lifetime count and the goals count in
        // preferences.
        for (key in listOf(Helper.currentDate, Utils.KEY_LIFETIME, Utils.KEY_GOALS)) {
            SPHelper.putIntData(key, SPHelper.getIntData(key, 0) + 1)
        }
        // Also adds one to the database rows for the current day and month, creating each on first
        // use; a row at 3 becomes 4.
        for (key in listOf(Helper.currentDate, Helper.currentMonthName)) {
            val pomoStats = Select().from(PomoStats::class.java).where("key = ?", key).executeSingle<PomoStats>()
                ?: PomoStats().also { it.key = key }
            pomoStats.value += 1
            pomoStats.save()
        }
        // Tells listeners that the session counts changed.
        context.sendBroadcast(Intent(Utils.BROADCAST_UPDATE_HEADER_COUNT_SUB))
    }

    private fun sendRemainingTime() {
        context.sendBroadcast(Intent(Utils.BROADCAST_TIMER).putExtra(Utils.KEY_FOR_INTENT_LONG_DATA, remainingMillis))
    }

    private fun showOnGoingNotification() {
        // Uses the same id each time, so each tick replaces the single status notification, and
        // setOnlyAlertOnce keeps later updates silent.
        val builder = notificationHelper.getOnGoingNotif(titleOf(phaseType), Utils.formatTime(remainingMillis))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(R.drawable.ic_pause, "Pause", actionIntent(Utils.KEY_FOR_PAUSE_TIMER, phaseType))
        notificationManager().notify(ON_GOING_NOTIFICATION_ID, builder.build())
    }

    private fun showFinishNotification(finishedType: TimerType) {
        val builder = notificationHelper.getOnFinishNotif(titleOf(finishedType), "Time is up")
            .addAction(0, "Dismiss", actionIntent(Utils.KEY_FOR_DISMISS_NOTIFICATION, finishedType))
            .addAction(0, "New timer", actionIntent(Utils.KEY_FOR_NEW_TIMER_NOTIFICATION, finishedType))
        // A separate id, so this notice stays after the status one is cancelled.
        notificationManager().notify(FINISH_NOTIFICATION_ID, builder.build())
    }

    private fun actionIntent(action: String, type: TimerType): PendingIntent {
        val intent = Intent(context, NotificationReceiver::class.java)
            .setAction(action)
            .putExtra(Utils.NOTIFICATION_ID, FINISH_NOTIFICATION_ID)
            .putExtra(Utils.KEY_FOR_TIMER_TYPE, type)
        // All actions share request code 0 with FLAG_UPDATE_CURRENT; intents that differ only in
        // extras resolve to one PendingIntent whose extras are replaced, while different actions
        // stay distinct.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun playSound() {
        // Plays the sound chosen in the ringtone dialog, or the system default notification sound
        // when none is stored.
        val uri = SPHelper.getStringData(Utils.KEY_RINGTONE_URI, null)?.let { Uri.parse(it) }
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Kept so that stopSound can stop it; each finish replaces the previous one.
        ringtone = RingtoneManager.getRingtone(context, uri)
        ringtone?.play()
    }

    /**
     * phaseType is never LOOP, so the "Auto" title shows only when LOOP is passed in directly.
     */
    private fun titleOf(type: TimerType) = when (type) {
        TimerType.POMODORO -> "Focus"
        TimerType.SHORT_BREAK -> "Short Break"
        TimerType.LONG_BREAK -> "Long Break"
        TimerType.LOOP -> "Auto"
    }

    private fun notificationManager() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun vibrator() = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    companion object {
        private const val ON_GOING_NOTIFICATION_ID = 1
        private const val FINISH_NOTIFICATION_ID = 2

        /**
         * Renaming the getter frees the JVM name getInstance for the function below.
         */
        @get:JvmName("instanceOfApp")
        val instance: TimeManager by lazy { TimeManager() }

        fun getInstance() = instance
    }
}
