/*
 * Sets up app-wide services when the process starts: the ActiveAndroid database, Crashlytics,
 * Firebase Analytics and the SPHelper preference store. It then takes a partial wake lock for at
 * most an hour and logs an app-open event. The companion exposes the instance and the analytics
 * object as static lateinit fields; instance is set at construction, while mFirebaseAnalytics is
 * usable only after onCreate. isAdAllowed combines a premium flag with an ad-free time window,
 * both read through SPHelper. The analytics helpers catch and print any exception, so a failed log
 * call never reaches the caller.
 */
package com.zennoza.hub

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import com.activeandroid.ActiveAndroid
import com.crashlytics.android.Crashlytics
import com.zennoza.hub.utils.SPHelper
import com.zennoza.hub.utils.Utils
import com.google.firebase.analytics.FirebaseAnalytics
import io.fabric.sdk.android.Fabric
import java.util.Date

class MyApplication : Application() {

    companion object {
        lateinit var mFirebaseAnalytics: FirebaseAnalytics
        lateinit var instance: MyApplication

        /**
         * A missing key counts as not premium.
         */
        fun isPremiumVersion(): Boolean = SPHelper.getBooleanData(Utils.KEY_IS_ADLESS_VERSION, false)

        val isAdAllowed: Boolean
            get() {
                if (isPremiumVersion()) {
                    return false
                }
                val currentDate = Date()
                val startTime =
                    SPHelper.getLongData(Utils.KEY_ADLESS_START_TIME, -1)
                // -1 means no ad-free start was stored, so ads are allowed. Otherwise the elapsed
                // milliseconds are compared with the window: if MINUTES_ADLESS were 30, ads return
                // once more than 1,800,000 ms have passed since the stored start.
                return if (startTime == -1L) {
                    true
                } else currentDate.time - startTime > Utils.MINUTES_ADLESS * 60 * 1000
            }
    }

    private var wakeLock: PowerManager.WakeLock? = null
    init {
        // Runs in the constructor, so instance is set before onCreate and before
        // mFirebaseAnalytics exists.
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        ActiveAndroid.initialize(this)
        Fabric.with(this, Crashlytics())
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true)
        // The companion's premium and ad checks read preferences through SPHelper, which is
        // initialised here.
        SPHelper.init(this)
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp:mywaklocktag")
        // The timeout makes the lock release itself after 60 minutes even if onTerminate never
        // runs.
        wakeLock?.acquire(60 * 60 * 1000L /*60 minutes*/)
        trackAppOpen()
    }

    fun trackAppOpen() {
        try {
            val bundle = Bundle()
            mFirebaseAnalytics.logEvent("app_open", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * isTask is logged as a string in the item variant field, under the standard select-content
     * event.
     */
    fun trackTimer(timerName: String, isTask: String) {
        try {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, isTask)
            bundle.putString(
                FirebaseAnalytics.Param.ITEM_NAME,
                timerName
            )
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Timer")
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun premiumPurchased() {
        try {
            val bundle = Bundle()
            bundle.putString(
                FirebaseAnalytics.Param.ITEM_NAME,
                "In-App"
            )
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Premium")
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun onTerminate() {
        // The isHeld check matters because the timed lock may already have expired.
        if (wakeLock?.isHeld!!) wakeLock?.release()
        super.onTerminate()
    }
}
