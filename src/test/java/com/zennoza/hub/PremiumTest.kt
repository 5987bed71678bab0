/*
 * Robolectric tests for the paid and prompt features around the main screen: the premium offer
 * behind the statistics button, the statistics tabs and intervals once premium, the rating prompt
 * across app opens, the delayed ad load, and the ad-free window. Most tests start the app with
 * Launcher.launch, click views, and then run the main looper with Launcher.idle or idleFor so
 * posted work has run before asserting. Purchases go straight into
 * MainActivity.onPurchasesUpdated, and stored data is written through the app's own preference and
 * model helpers before the screen that reads it opens.
 */
package com.zennoza.hub

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.zennoza.hub.fragments.StatisticFragment
import com.zennoza.hub.main.MainActivity
import com.zennoza.hub.pojos.PomoStats
import com.zennoza.hub.utils.Helper
import com.zennoza.hub.utils.SPHelper
import com.zennoza.hub.utils.StoreUserData
import com.zennoza.hub.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PremiumTest {

    /**
     * Builds a purchase from its JSON form with product id premium and the given purchaseState;
     * the second argument is the signature string.
     */
    private fun purchase(state: Int) = Purchase("""{"productId":"premium","purchaseState":$state,"purchaseToken":"t"}""", "s")

    /**
     * Calls the purchase listener directly with an OK response and a one-item list, so the app's
     * purchase handling runs without any billing connection.
     */
    private fun buy(activity: MainActivity, purchase: Purchase) = activity.onPurchasesUpdated(
        BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), mutableListOf(purchase))

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<AppCompatTextView>(id).text.toString()

    @Test
    fun statisticsButtonOffersPremiumAndBuyingWithoutAStoreLeavesTheAppNonPremium() {
        val activity = Launcher.launch().get()
        activity.findViewById<View>(R.id.button_go_to_statistic).performClick()
        // Without premium, the statistics button is expected to open an AlertDialog instead of the
        // statistics screen; its positive button starts the purchase, which here must end in a
        // toast with premium still off and no StatisticFragment added.
        val popup = ShadowDialog.getLatestDialog() as AlertDialog
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Launcher.idle()
        assertEquals("The purchase is not available", ShadowToast.getTextOfLatestToast())
        assertFalse(MyApplication.isPremiumVersion())
        assertFalse(activity.supportFragmentManager.fragments.any { it is StatisticFragment })
    }

    @Test
    fun purchasedPremiumOpensStatisticsWithTheStoredSessionsAndGoals() {
        val activity = Launcher.launch().get()
        // The same purchase with purchaseState 4 must leave the app non-premium, and with state 0
        // must make it premium; only the state differs between the two calls.
        buy(activity, purchase(4))
        assertFalse(MyApplication.isPremiumVersion())
        buy(activity, purchase(0))
        assertTrue(MyApplication.isPremiumVersion())

        // Seeds the last two of the seven dates from Helper.last7Dates with 3 and 4 sessions, a
        // row keyed by the month name with 10, and a goal total of 2, all before the statistics
        // screen reads them.
        val days = Helper.last7Dates()
        PomoStats().apply { key = days[6]; value = 3f }.save()
        PomoStats().apply { key = days[5]; value = 4f }.save()
        PomoStats().apply { key = Helper.currentMonthName; value = 10f }.save()
        SPHelper.putIntData(Utils.KEY_TOTAL_GOALS, 2)

        activity.findViewById<View>(R.id.button_go_to_statistic).performClick()
        Launcher.idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.frame_main).visibility)
        // 3 + 4 = 7 sessions over the seven days, and 7 / 7 gives the 1.0 per day.
        assertEquals("7.0 Sessions", text(activity, R.id.textView_value_1))
        assertEquals("1.0 Sessions/Day", text(activity, R.id.textView_value_2))

        activity.findViewById<View>(R.id.button_tab_goal).performClick()
        assertEquals("7.0", text(activity, R.id.textView_value_1))
        assertEquals("50.0%", text(activity, R.id.textView_value_2))

        activity.findViewById<View>(R.id.button_tab_session).performClick()
        // Index 4 is the last of the five intervals; its expected 10.0 matches only the month row
        // saved above, not the 7 from the daily rows.
        activity.findViewById<AppCompatSpinner>(R.id.spinner_stats).setSelection(4)
        Launcher.idle()
        assertEquals("10.0 Sessions", text(activity, R.id.textView_value_1))

        // The same fragment's view made again lists the five intervals once.
        val statistics = activity.supportFragmentManager.fragments.single { it is StatisticFragment }
        // commitNow runs each transaction at once, so the detach destroys the view and the attach
        // rebuilds it before the spinner is read.
        activity.supportFragmentManager.beginTransaction().detach(statistics).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(statistics).commitNow()
        assertEquals(5, activity.findViewById<AppCompatSpinner>(R.id.spinner_stats).adapter.count)

        // Back from statistics is expected to hide frame_main again.
        activity.onBackPressed()
        Launcher.idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.frame_main).visibility)
    }

    /**
     * Stores the open count before launching. Each launch adds one (ScreensTest sees 1, then 2),
     * so launchAfterOpens(n) is the open numbered n + 1. The intent read inside also is taken off
     * the queue, so later reads see only what the prompt buttons start.
     */
    private fun launchAfterOpens(opens: Int): MainActivity {
        StoreUserData(RuntimeEnvironment.getApplication()).setInt(Utils.APP_OPEN_COUNT, opens)
        return Launcher.launch().get().also { shadowOf(it).nextStartedActivity }
    }

    private fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // idleFor(2) runs the looper for 2.5 seconds, so work that the click posts with a delay
        // has run before the next check.
        Launcher.idleFor(2)
    }

    private fun shown(activity: MainActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun reviewPromptLeadsToRatingOrFeedbackFromThe26thOpenUntilAnswered() {
        // 24 stored gives the 25th open, with no prompt; 25 stored gives the 26th open, where the
        // prompt shows.
        assertFalse(shown(launchAfterOpens(24), R.id.cardView_review))

        val rating = launchAfterOpens(25)
        assertTrue(shown(rating, R.id.cardView_review))
        // Yes on the first card leads to the rating card, and yes there opens the app's store
        // page.
        click(rating, R.id.button_review_yes)
        assertTrue(shown(rating, R.id.cardView_review_1))
        click(rating, R.id.button_review_yes_1)
        assertEquals("market://details?id=com.zennoza.hub", shadowOf(rating).nextStartedActivity.dataString)
        // Once answered, the prompt stays hidden on later opens, here the 31st.
        assertFalse(shown(launchAfterOpens(30), R.id.cardView_review))

        // Clearing REVIEW_SELECTED brings the prompt back, so the no branch can be checked in the
        // same test: no leads to the feedback card, whose yes starts an ACTION_SENDTO intent.
        StoreUserData(rating).setBoolean(Utils.REVIEW_SELECTED, false)
        val feedback = launchAfterOpens(30)
        click(feedback, R.id.button_review_no)
        assertTrue(shown(feedback, R.id.cardView_review_2))
        click(feedback, R.id.button_review_yes_2)
        assertEquals(Intent.ACTION_SENDTO, shadowOf(feedback).nextStartedActivity.action)
        assertFalse(shown(launchAfterOpens(31), R.id.cardView_review))
    }

    @Test
    fun homeClosedBeforeTheAdDelayLeavesNoAdLoadPending() {
        // The activity goes through pause, stop and destroy right after setup. After idling, a
        // next task time of zero means nothing is left queued on the main looper, so no delayed ad
        // load outlives the screen.
        Launcher.launch().pause().stop().destroy()
        Launcher.idle()
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun adsAreAllowedOutsideTheAdFreeWindowForNonPremiumUsersOnly() {
        val context = RuntimeEnvironment.getApplication()
        val preferences = context.getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE)
        assertTrue(MyApplication.isAdAllowed)
        // 10 × 60 000 ms puts the ad-free start ten minutes ago, inside the window. 31 minutes ago
        // is outside it, so the window ends somewhere after 10 minutes and at or before 31.
        preferences.edit().putLong(Utils.KEY_ADLESS_START_TIME, System.currentTimeMillis() - 10 * 60_000).commit()
        assertFalse(MyApplication.isAdAllowed)
        preferences.edit().putLong(Utils.KEY_ADLESS_START_TIME, System.currentTimeMillis() - 31 * 60_000).commit()
        assertTrue(MyApplication.isAdAllowed)
        // The ad-less flag turns ads off whatever the window says.
        SPHelper.putBooleanData(Utils.KEY_IS_ADLESS_VERSION, true)
        assertFalse(MyApplication.isAdAllowed)
    }
}
