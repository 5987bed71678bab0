package com.zennoza.hub.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zennoza.hub.MyApplication

open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Report the current screen to Firebase Analytics, named by the activity's class name
        trackScreen(localClassName)

        // Called on every screen creation; its result is not used here.
        MyApplication.isPremiumVersion()
    }

    /**
     * Reports the given name as the current screen.
     */
    fun trackScreen(screenName: String) {
        // A failing analytics call is only logged and never stops the screen from opening.
        try {
            MyApplication.mFirebaseAnalytics.setCurrentScreen(this, screenName, null)
        } catch (e: Exception) {
        e.printStackTrace()
    }
    }
}
