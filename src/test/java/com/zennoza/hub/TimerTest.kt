/*
 * Robolectric tests for the timer: focus sessions run to zero, ticks and pausing, the
 * notification's pause and new-timer actions, the order of breaks after focus sessions, the two
 * home-screen widgets, and loop mode. Each test launches the main screen and zeroes TimeManager's
 * focus counter. It then drives the timer through view clicks, broadcasts to the app's receivers
 * and widget providers, or direct TimeManager calls. Time moves only when Launcher.idleFor runs
 * the main looper, which adds half a second, so whole-second readings such as 04:50 fall between
 * ticks.
 */
package com.zennoza.hub

import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.activeandroid.query.Select
import com.zennoza.hub.enums.TimerState
import com.zennoza.hub.enums.TimerType
import com.zennoza.hub.main.MainActivity
import com.zennoza.hub.pojos.PomoStats
import com.zennoza.hub.utils.Helper
import com.zennoza.hub.utils.NotificationReceiver
import com.zennoza.hub.utils.SPHelper
import com.zennoza.hub.utils.TimeManager
import com.zennoza.hub.utils.Utils
import com.zennoza.hub.widget.LoopWidgetProvider
import com.zennoza.hub.widget.TimerWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimerTest {
    private lateinit var activity: MainActivity
    /**
     * The same TimeManager.instance reference that Launcher.launch resets before each launch.
     */
    private val timer = TimeManager.instance

    @Before
    fun start() {
        activity = Launcher.launch().get()
        // Zeroed so every test counts focus sessions from 0, which the break-order test depends
        // on.
        timer.pomoCounter = 0
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun notifications() = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun timeShown() = activity.findViewById<AppCompatTextView>(R.id.textView_timer).text.toString()

    /**
     * Value of the PomoStats row with this key, or null when there is no row.
     */
    private fun statsValue(key: String) =
        Select().from(PomoStats::class.java).where("key = ?", key).executeSingle<PomoStats>()?.value

    /**
     * Sends an explicit broadcast to one receiver class carrying the action, the widget id (0
     * unless given) and, only if given, the timer type. It then idles so the receiver has run
     * before the caller asserts.
     */
    private fun send(receiver: Class<*>, action: String, type: TimerType? = null, widgetId: Int = 0) {
        val intent = Intent(activity, receiver).setAction(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        if (type != null) intent.putExtra(Utils.KEY_FOR_TIMER_TYPE, type)
        activity.sendBroadcast(intent)
        Launcher.idle()
    }

    @Test
    fun focusSessionRunToZeroIsRecordedAndNotified() {
        click(R.id.cardView_focus)
        click(R.id.button_start_timer)
        // 25 minutes plus the half second that idleFor adds lets the focus session reach zero.
        Launcher.idleFor(25 * 60)

        assertEquals(TimerState.STOPPED, timer.currentState)
        // One finished focus adds 1 to today's count and to the lifetime and goal counters, and
        // writes 1 into the PomoStats rows for today and for this month.
        assertEquals(1, SPHelper.getIntData(Helper.currentDate, 0))
        assertEquals(1, SPHelper.getIntData(Utils.KEY_LIFETIME, 0))
        assertEquals(1, SPHelper.getIntData(Utils.KEY_GOALS, 0))
        assertEquals(1f, statsValue(Helper.currentDate))
        assertEquals(1f, statsValue(Helper.currentMonthName))
        // The finished session leaves exactly one notification, with Dismiss and New timer
        // actions, and the device is vibrating.
        val finish = notifications().allNotifications.single()
        assertEquals(listOf("Dismiss", "New timer"), finish.actions.map { it.title.toString() })
        assertTrue(shadowOf(activity.getSystemService(android.os.Vibrator::class.java)).isVibrating)
        assertEquals("00:00", timeShown())

        // The header count only shows 1 after a further 2.5 seconds of idling.
        Launcher.idleFor(2)
        assertEquals("1", activity.findViewById<AppCompatTextView>(R.id.textView_session_count).text.toString())

        // A second session adds to the same rows.
        click(R.id.button_start_focus)
        // button_start_focus starts the next focus directly, and another 25 minutes finishes it.
        Launcher.idleFor(25 * 60)
        assertEquals(2f, statsValue(Helper.currentDate))
        assertEquals(2, SPHelper.getIntData(Utils.KEY_LIFETIME, 0))
    }

    @Test
    fun tickReachesTheTimeDisplayAndPauseKeepsTheRemainingTime() {
        click(R.id.cardView_short_break)
        // The short break starts at 05:00. After 10.5 seconds both the screen and notification id
        // 1 show 04:50.
        click(R.id.button_start_timer)
        Launcher.idleFor(10)
        assertEquals("04:50", timeShown())
        assertEquals("04:50", notifications().getNotification(1).extras.getString("android.text"))

        // A second click on the same button pauses the timer, and a minute of idling leaves 04:50
        // on screen.
        click(R.id.button_start_timer)
        Launcher.idleFor(60)
        assertEquals(TimerState.PAUSE, timer.currentState)
        assertEquals("04:50", timeShown())

        // Resuming from the play/pause image counts on from 04:50, so 5 more seconds gives 04:45.
        playPause()
        Launcher.idleFor(5)
        assertEquals("04:45", timeShown())
    }

    private fun playPause() = click(R.id.imageView_play_pause)

    @Test
    fun notificationPauseActionToggles() {
        // playPauseTask(0) starts the timer. Its notification then carries exactly one action,
        // whose pending intent pauses the timer and, sent again, resumes it.
        activity.playPauseTask(0)
        val pause = notifications().getNotification(1).actions.single().actionIntent
        pause.send()
        Launcher.idle()
        assertEquals(TimerState.PAUSE, timer.currentState)
        pause.send()
        Launcher.idle()
        assertEquals(TimerState.RUNNING, timer.currentState)
    }

    @Test
    fun newTimerGivesShortBreaksThenALongBreakAfterTheFourthFocus() {
        // New timer after a focus gives a running short break; after a short break it gives a
        // focus.
        send(NotificationReceiver::class.java, Utils.KEY_FOR_NEW_TIMER_NOTIFICATION, TimerType.POMODORO)
        assertEquals(TimerType.SHORT_BREAK, timer.currentType)
        assertEquals(TimerState.RUNNING, timer.currentState)

        send(NotificationReceiver::class.java, Utils.KEY_FOR_NEW_TIMER_NOTIFICATION, TimerType.SHORT_BREAK)
        assertEquals(TimerType.POMODORO, timer.currentType)

        // With 3 focus sessions already counted, the next new timer after a focus is the long
        // break at 15:00, and the counter goes back to 0.
        timer.pomoCounter = 3
        send(NotificationReceiver::class.java, Utils.KEY_FOR_NEW_TIMER_NOTIFICATION, TimerType.POMODORO)
        assertEquals(TimerType.LONG_BREAK, timer.currentType)
        assertEquals(0, timer.pomoCounter)
        assertEquals("15:00", timeShown())

        timer.pomoCounter = 2
        // Dismiss also zeroes the counter, here from 2, and removes every notification.
        send(NotificationReceiver::class.java, Utils.KEY_FOR_DISMISS_NOTIFICATION, TimerType.POMODORO)
        assertEquals(0, timer.pomoCounter)
        assertTrue(notifications().allNotifications.isEmpty())
    }

    /**
     * Creates a widget for the given provider and layout in Robolectric's widget manager and
     * returns its id.
     */
    private fun widget(provider: Class<out android.appwidget.AppWidgetProvider>, layout: Int) =
        shadowOf(AppWidgetManager.getInstance(activity)).createWidget(provider, layout)

    @Test
    fun timerWidgetButtonsActOnTheTimer() {
        val id = widget(TimerWidgetProvider::class.java, R.layout.timer_widget_provider)
        SPHelper.putBooleanData(Utils.KEY_IS_ADLESS_VERSION, true)
        // The assertions pin down the current mapping: ACTION_TIMER_WORK leaves a stopped
        // LONG_BREAK, and ACTION_TIMER_CHILL followed by play gives a running POMODORO.
        send(TimerWidgetProvider::class.java, TimerWidgetProvider.ACTION_TIMER_WORK, widgetId = id)
        assertEquals(TimerType.LONG_BREAK, timer.currentType)
        assertEquals(TimerState.STOPPED, timer.currentState)

        send(TimerWidgetProvider::class.java, TimerWidgetProvider.ACTION_TIMER_CHILL, widgetId = id)
        send(TimerWidgetProvider::class.java, TimerWidgetProvider.ACTION_TIMER_PLAY, widgetId = id)
        assertEquals(TimerType.POMODORO, timer.currentType)
        assertEquals(TimerState.RUNNING, timer.currentState)
        // The round count while running; reset must lower it by exactly one.
        val rounds = timer.roundCounter

        send(TimerWidgetProvider::class.java, TimerWidgetProvider.ACTION_TIMER_PAUSE, widgetId = id)
        assertEquals(TimerState.PAUSE, timer.currentState)
        send(TimerWidgetProvider::class.java, TimerWidgetProvider.ACTION_TIMER_PLAY, widgetId = id)
        assertEquals(TimerState.RUNNING, timer.currentState)

        send(TimerWidgetProvider::class.java, TimerWidgetProvider.ACTION_TIMER_RESET, widgetId = id)
        assertEquals(TimerState.STOPPED, timer.currentState)
        assertEquals(rounds - 1, timer.roundCounter)
    }

    @Test
    fun loopRunsFocusThenABreakOnItsOwnAndEndsAfterATasksRounds() {
        click(R.id.cardView_auto)
        click(R.id.button_start_timer)
        // 1503.5 seconds: the 1500-second focus ends, the 5-minute break starts on its own, and it
        // is 3 seconds in, so 04:57.
        Launcher.idleFor(25 * 60 + 3)
        assertEquals(TimerState.RUNNING, timer.currentState)
        assertEquals("04:57", timeShown())
        // Another 300 seconds ends the break and starts the next focus, again 3 seconds in, so
        // 24:57.
        Launcher.idleFor(5 * 60)
        assertEquals("24:57", timeShown())

        val widgets = shadowOf(AppWidgetManager.getInstance(activity))
        val widgetId = widget(LoopWidgetProvider::class.java, R.layout.loop_widget_provider)
        // Reads which drawable resource the widget's play image was last set from.
        fun widgetIcon() = shadowOf(widgets.getViewFor(widgetId).findViewById<ImageView>(R.id.imageView_play).drawable).createdFromResId
        send(LoopWidgetProvider::class.java, LoopWidgetProvider.ACTION_TIMER_LOOP_PLAY, widgetId = widgetId)
        assertEquals(R.drawable.ic_pause, widgetIcon())
        // startLoop(1) asks for one round. 30 minutes covers its 25-minute focus and 5-minute
        // break, after which the loop is stopped, the round counter is 0, and the widget shows
        // play again.
        timer.startLoop(1)
        Launcher.idleFor(30 * 60)
        assertEquals(TimerState.STOPPED, timer.currentState)
        assertEquals(0, timer.roundCounter)
        assertEquals(R.drawable.ic_play, widgetIcon())
    }

    @Test
    fun loopWidgetPlayStartsALoopAndPausePausesIt() {
        val id = widget(LoopWidgetProvider::class.java, R.layout.loop_widget_provider)
        // Even when the timer is on a short break, loop play switches to a running LOOP and shows
        // the 25:00 focus.
        timer.setCurrentType(TimerType.SHORT_BREAK)
        send(LoopWidgetProvider::class.java, LoopWidgetProvider.ACTION_TIMER_LOOP_PLAY, widgetId = id)
        assertEquals(TimerType.LOOP, timer.currentType)
        assertEquals(TimerState.RUNNING, timer.currentState)
        assertEquals("25:00", timeShown())
        send(LoopWidgetProvider::class.java, LoopWidgetProvider.ACTION_TIMER_LOOP_PAUSE, widgetId = id)
        assertEquals(TimerState.PAUSE, timer.currentState)

        // Redrawn by the system while the loop runs, its button still pauses.
        send(LoopWidgetProvider::class.java, LoopWidgetProvider.ACTION_TIMER_LOOP_PLAY, widgetId = id)
        // An update broadcast for this widget id redraws it while the loop runs. Clicking the
        // redrawn play image must still pause the loop.
        activity.sendBroadcast(Intent(activity, LoopWidgetProvider::class.java).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        Launcher.idle()
        shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(id).findViewById<View>(R.id.imageView_play).performClick()
        Launcher.idle()
        assertEquals(TimerState.PAUSE, timer.currentState)
    }
}
