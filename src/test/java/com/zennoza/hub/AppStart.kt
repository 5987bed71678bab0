package com.zennoza.hub

import androidx.appcompat.widget.AppCompatTextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app in its host, Robolectric, and prints what the home page shows:
 * mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = Launcher.launch().get()
        val ids = listOf(R.id.textView_timer, R.id.textView_session_count, R.id.textView_goals, R.id.textView_complete,
            R.id.textView_lifetime, R.id.textView_total_statistic, R.id.textView_average_statistic)
        println("${activity.title} (${activity.javaClass.simpleName})")
        for (id in ids) {
            println(activity.findViewById<AppCompatTextView>(id).text.toString().replace("\n", " "))
        }
    }
}
