package com.zennoza.hub

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.zennoza.hub.main.MainActivity
import com.zennoza.hub.utils.TimeManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Starts the app as the launcher does: the activity that the manifest names for MAIN/LAUNCHER,
 * created under the application that Robolectric built from the manifest.
 */
object Launcher {
    fun launch(): ActivityController<MainActivity> {
        TimeManager.instance.resetTimer()
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val info = context.packageManager.queryIntentActivities(intent, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<out Activity>
        val controller = Robolectric.buildActivity(type, intent).setup()
        idle()
        @Suppress("UNCHECKED_CAST")
        return controller as ActivityController<MainActivity>
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Half a second more keeps clear of the timer's ticks, which fall on whole seconds.
    fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 500))
}
