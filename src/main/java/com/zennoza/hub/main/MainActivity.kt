/*
 * Hosts the home and tasks pages in a non-swipeable pager, along with a timer display and a
 * play/pause button driven by the TimeManager singleton. TimeManager broadcasts on
 * Utils.BROADCAST_TIMER; MyReceiver, registered in onCreate and unregistered in onDestroy, calls
 * back onRemainingTimeReceive, which redraws the time and the button icon. It also counts app
 * opens, opens the guide until its flag is set, lets the user pick the finish sound, and sells the
 * premium in-app product through the billing client, whose results arrive in onPurchasesUpdated.
 */
package com.zennoza.hub.main

import android.content.Intent
import android.content.IntentFilter
import android.media.RingtoneManager
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.MobileAds
import com.zennoza.hub.MyApplication
import com.zennoza.hub.R
import com.zennoza.hub.adapters.RingtonesAdapter
import com.zennoza.hub.enums.TimerState
import com.zennoza.hub.enums.TimerType
import com.zennoza.hub.fragments.AboutUsFragment
import com.zennoza.hub.fragments.HomeFragment
import com.zennoza.hub.fragments.TasksFragment
import com.zennoza.hub.interfaces.ITimerReceiver
import com.zennoza.hub.pojos.RingtoneItem
import com.zennoza.hub.utils.MyReceiver
import com.zennoza.hub.utils.SPHelper
import com.zennoza.hub.utils.StoreUserData
import com.zennoza.hub.utils.TimeManager
import com.zennoza.hub.utils.Utils
import com.zennoza.hub.views.NonSwipeableViewPager

/**
 * The launcher: the home and tasks pages, the running timer, and the premium purchase.
 */
class MainActivity : BaseActivity(), ITimerReceiver, PurchasesUpdatedListener {
    private val myReceiver = MyReceiver()
    /**
     * Built on first use, so no billing client exists until a purchase is started; this activity
     * is its purchase listener.
     */
    private val billingClient by lazy {
        BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val storeUserData = StoreUserData(this)
        // A missing count reads as 0, so the first start stores 1.
        storeUserData.setInt(Utils.APP_OPEN_COUNT, storeUserData.getInt(Utils.APP_OPEN_COUNT) + 1)
        // The guide opens on top of this activity on every start while IS_SET is still false.
        if (!SPHelper.getBooleanData(Utils.IS_SET, false)) {
            startActivity(Intent(this, GuideActivity::class.java))
        }
        MobileAds.initialize(this, OnInitCompleteListener)

        val viewPager = findViewById<NonSwipeableViewPager>(R.id.viewPager_main)
        // Only the shown page is resumed; position 0 is home and 1 is tasks, matching the tab
        // buttons below.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = 2
            override fun getItem(position: Int): Fragment = if (position == 0) HomeFragment() else TasksFragment()
        }
        findViewById<View>(R.id.button_tab_home).setOnClickListener { viewPager.currentItem = 0 }
        findViewById<View>(R.id.button_tab_tasks).setOnClickListener { viewPager.currentItem = 1 }
        findViewById<View>(R.id.imageView_play_pause).setOnClickListener {
            // Reads the live state: running sends 1 to pause, and any other state sends 0 to start
            // or resume.
            playPauseTask(if (TimeManager.instance.currentState == TimerState.RUNNING) 1 else 0)
        }
        findViewById<View>(R.id.button_about).setOnClickListener {
            // About is added over the pager in frame_container and put on the back stack, so Back
            // removes it.
            supportFragmentManager.beginTransaction().add(R.id.frame_container, AboutUsFragment())
                .addToBackStack("AboutUsFragment").commit()
        }
        findViewById<View>(R.id.button_other_apps).setOnClickListener {
            startActivity(Intent(this, OtherAppsActivity::class.java))
        }
        findViewById<View>(R.id.button_ringtone).setOnClickListener { showRingtones() }

        // Wired before registration so the first broadcast already reaches this activity.
        myReceiver.setiTimerReceiver(this)
        registerReceiver(myReceiver, IntentFilter(Utils.BROADCAST_TIMER))
        // Draws the current time and icon at once instead of waiting for the next broadcast.
        onRemainingTimeReceive(TimeManager.instance.remainingMillis)
    }

    override fun onDestroy() {
        unregisterReceiver(myReceiver)
        super.onDestroy()
    }

    /**
     * 0 to 3: POMODORO, SHORT_BREAK, LONG_BREAK, LOOP.
     */
    fun setCurrentType(type: Int) {
        // The index follows TimerType's declaration order, and a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException. Assigning the type also clears a task's round limit.
        TimeManager.instance.currentType = TimerType.values()[type]
    }

    /**
     * 0 starts the timer, 1 pauses it.
     */
    fun playPauseTask(action: Int) {
        // Any action other than 0 pauses; both calls return at once if the timer is already in the
        // wanted state.
        if (action == 0) TimeManager.instance.startTimer() else TimeManager.instance.pauseTimer()
    }

    override fun onRemainingTimeReceive(remainingTimeInMilliseconds: Long) {
        findViewById<AppCompatTextView>(R.id.textView_timer).text = Utils.formatTime(remainingTimeInMilliseconds)
        // Every time update also refreshes the play/pause icon from the singleton's state.
        onTimerPause(TimeManager.instance.currentState == TimerState.RUNNING)
    }

    override fun onTimerPause(isTimerRunning: Boolean) {
        findViewById<AppCompatImageView>(R.id.imageView_play_pause)
            .setImageResource(if (isTimerRunning) R.drawable.ic_pause else R.drawable.ic_play)
    }

    /**
     * The device's notification sounds, the chosen one marked; a tap chooses the finish sound.
     */
    private fun showRingtones() {
        // Null when no sound has been chosen, and then no row is marked.
        val chosenUri = SPHelper.getStringData(Utils.KEY_RINGTONE_URI, null)
        val ringtoneManager = RingtoneManager(this)
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION)
        // Walked once; each cursor position is the row passed to getRingtoneUri.
        val cursor = ringtoneManager.cursor
        val ringtones = ArrayList<RingtoneItem>()
        while (cursor.moveToNext()) {
            val uri = ringtoneManager.getRingtoneUri(cursor.position).toString()
            // Example: if the stored string equals the second row's URI, only that row starts
            // selected.
            ringtones.add(RingtoneItem(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX), uri, uri == chosenUri))
        }
        val adapter = RingtonesAdapter(this, ringtones)
        adapter.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
            SPHelper.putStringData(Utils.KEY_RINGTONE_URI, ringtones[position].uri)
            // Moves the single selection to the tapped row.
            ringtones.forEachIndexed { index, ringtone -> ringtone.isSelected = index == position }
            adapter.notifyDataSetChanged()
        })
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        AlertDialog.Builder(this).setTitle("Ringtone").setView(recyclerView)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    fun showPremiumPopup() {
        AlertDialog.Builder(this)
            .setTitle("Premium")
            .setMessage("Statistics, the widget's reset button and no ads.")
            .setPositiveButton("Buy") { _, _ -> purchasePremium() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun purchasePremium() {
        // Connects again on each purchase attempt; the product query and purchase screen run
        // inside the setup callback, so nothing is requested before the service is ready.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any setup result other than OK shows a toast and stops.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    Toast.makeText(this@MainActivity, "The purchase is not available", Toast.LENGTH_LONG).show()
                    return
                }
                val params = SkuDetailsParams.newBuilder().setSkusList(listOf(PREMIUM_SKU))
                    .setType(BillingClient.SkuType.INAPP).build()
                billingClient.querySkuDetailsAsync(params) { result, skuDetailsList ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
                        // The query names only PREMIUM_SKU, so the first result is the premium
                        // product.
                        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList[0]).build()
                        billingClient.launchBillingFlow(this@MainActivity, flowParams)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // A canceled or failed result, or an OK result with no list, changes nothing.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) return
        for (purchase in purchases) {
            // Only completed purchases of the premium product count; pending ones are skipped.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.skus.contains(PREMIUM_SKU)) {
                // Premium is stored locally and applied before the acknowledgement request is
                // sent.
                SPHelper.putBooleanData(Utils.KEY_IS_ADLESS_VERSION, true)
                MyApplication.instance.premiumPurchased()
                // Acknowledges at most once; an already acknowledged purchase only refreshes the
                // premium state.
                if (!purchase.isAcknowledged) {
                    val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                    billingClient.acknowledgePurchase(params) {}
                }
            }
        }
    }

    companion object {
        /**
         * The product id, used both in the query and when matching purchase results.
         */
        const val PREMIUM_SKU = "premium"
    }
}
