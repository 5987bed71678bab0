/*
 * Shows four cards, and each opens the store listing for a fixed package name. A click goes
 * through prepareIntent, which first tries a market URI handled by an installed store app. If no
 * activity can handle that URI, it retries with the web details URL, built the same way by
 * rateIntentForUrl.
 */
package com.zennoza.hub.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.zennoza.hub.R

class OtherAppsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_apps)
        val cardView1 = findViewById<View>(R.id.cardView1)
        val cardView2 = findViewById<View>(R.id.cardView2)
        val cardView3 = findViewById<View>(R.id.cardView3)
        val cardView4 = findViewById<View>(R.id.cardView4)
        cardView1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                prepareIntent("com.associatedventure.apps.habittracker")
            }

        })
        cardView2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                prepareIntent("com.associatedventure.dev.tomatotimer")
            }

        })
        cardView3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                prepareIntent("com.zennoza.hub")
            }

        })
        cardView4.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                prepareIntent("com.card.counter")
            }

        })
    }

    private fun prepareIntent(packageName:String) {
        try {
            startActivity(rateIntentForUrl("market://details", packageName))
        } catch (e: ActivityNotFoundException) {
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details", packageName))
        }
    }

    private fun rateIntentForUrl(url: String, packageName: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, packageName))).apply {
            // NO_HISTORY keeps the store page out of the back stack once the user leaves it.
            // MULTIPLE_TASK together with NEW_DOCUMENT opens it as a separate task.
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        }
    }
}
