/*
 * Robolectric tests for the screens outside the timer: the first-start guide and open counter, the
 * guide pager, the home header figures, the about page links, the other-apps card, the main pager
 * that ignores swipes, and ImageFilePath's uri-to-path lookup. Tests start MainActivity with
 * Launcher.launch or build other activities directly, click views, idle the main looper, and then
 * read view state, the fragment manager or the next started intent. On the first launch
 * GuideActivity is also started, so tests that later read started intents first take that one off
 * the queue. DataProvider answers every query with one fixed _data row for the path test.
 */
package com.zennoza.hub

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.DocumentsContract
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager
import com.zennoza.hub.fragments.AboutUsFragment
import com.zennoza.hub.fragments.Guide1Fragment
import com.zennoza.hub.fragments.HomeFragment
import com.zennoza.hub.fragments.TasksFragment
import com.zennoza.hub.main.GuideActivity
import com.zennoza.hub.main.OtherAppsActivity
import com.zennoza.hub.utils.Helper
import com.zennoza.hub.utils.ImageFilePath
import com.zennoza.hub.utils.SPHelper
import com.zennoza.hub.utils.StoreUserData
import com.zennoza.hub.utils.Utils
import com.zennoza.hub.views.NonSwipeableViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Test
    fun firstStartShowsGuideOnceAndCountsEachOpen() {
        val first = Launcher.launch().get()
        // The first launch is expected to start GuideActivity while HomeFragment is already
        // resumed behind it, and to count as open 1.
        val guideIntent = shadowOf(first).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, guideIntent.component!!.className)
        assertTrue(first.supportFragmentManager.fragments.any { it is HomeFragment && it.isResumed })
        assertEquals(1, StoreUserData(first).getInt(Utils.APP_OPEN_COUNT))

        // Setting up the guide from that same intent is enough for the second launch to start no
        // activity and to count as open 2.
        Robolectric.buildActivity(GuideActivity::class.java, guideIntent).setup()
        val second = Launcher.launch().get()
        assertNull(shadowOf(second).nextStartedActivity)
        assertEquals(2, StoreUserData(second).getInt(Utils.APP_OPEN_COUNT))
    }

    @Test
    fun guideShowsThreePagesAndClosesFromSkipOrGetStarted() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.viewPager)
        val button = guide.findViewById<AppCompatButton>(R.id.button_get_started)
        // The pager holds three pages. The button reads Skip on page 1 and Get Started on the
        // last, index 2, where clicking it finishes the guide.
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 1
        assertEquals("Skip", button.text.toString())
        pager.currentItem = 2
        assertEquals("Get Started", button.text.toString())
        button.performClick()
        assertTrue(guide.isFinishing)
    }

    @Test
    fun homeShowsTodaysCountGoalPercentageAndLifetime() {
        val activity = Launcher.launch().get()
        // Today's count is stored under the current date key. 3 sessions against a total goal of 8
        // is 37.5 percent, and the expected text shows 37.
        SPHelper.putIntData(Helper.currentDate, 3)
        SPHelper.putIntData(Utils.KEY_TOTAL_GOALS, 8)
        SPHelper.putIntData(Utils.KEY_LIFETIME, 40)
        SPHelper.putIntData(Utils.KEY_GOALS, 14)
        // The header only changes after this broadcast. idleFor(2) then runs the looper for 2.5
        // seconds so the refresh has happened before the texts are read.
        activity.sendBroadcast(Intent(Utils.BROADCAST_UPDATE_HEADER_COUNT_SUB))
        Launcher.idleFor(2)
        assertEquals("Average: \n2.0 Sessions/Day", activity.findViewById<AppCompatTextView>(R.id.textView_average_statistic).text.toString())
        assertEquals("3", activity.findViewById<AppCompatTextView>(R.id.textView_session_count).text.toString())
        assertEquals("Percentage of Completion: 37%", activity.findViewById<AppCompatTextView>(R.id.textView_complete).text.toString())
        assertEquals("Lifetime: 40 Sessions", activity.findViewById<AppCompatTextView>(R.id.textView_lifetime).text.toString())
    }

    @Test
    fun aboutShowsLiveLinksAndTheMusicianLinkOpensItsAddress() {
        val activity = Launcher.launch().get()
        // Drops the guide intent from the first start, so the next read returns the intent the
        // link starts.
        shadowOf(activity).nextStartedActivity
        activity.findViewById<View>(R.id.button_about).performClick()
        Launcher.idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is AboutUsFragment })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.frame_container).visibility)
        val about = activity.findViewById<AppCompatTextView>(R.id.textView_about)
        val text = about.text as Spanned
        // The about text must carry at least one URLSpan and exactly one other ClickableSpan. That
        // one, when clicked, opens the address in R.string.musician_url with ACTION_VIEW.
        assertTrue(text.getSpans(0, text.length, URLSpan::class.java).isNotEmpty())
        text.getSpans(0, text.length, ClickableSpan::class.java).single { it !is URLSpan }.onClick(about)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(activity.getString(R.string.musician_url), opened.dataString)

        // Back closes the about page and hides frame_container again.
        activity.onBackPressed()
        Launcher.idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.frame_container).visibility)
    }

    @Test
    fun otherAppsCardOpensItsStorePage() {
        // Built directly, without the main screen; clicking cardView2 must start an ACTION_VIEW
        // intent for a store page.
        val activity = Robolectric.buildActivity(OtherAppsActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.cardView2).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("market://details?id=com.associatedventure.dev.tomatotimer", opened.dataString)
    }

    @Test
    fun guide1FragmentShowsTheGuidePage() {
        val activity = Launcher.launch().get()
        val fragment = Guide1Fragment()
        // Added into the main screen's container with commitNow so its view exists at once. The
        // first child of its root must be an ImageView that has a drawable.
        activity.supportFragmentManager.beginTransaction().add(R.id.frame_container, fragment).commitNow()
        val page = fragment.requireView() as ViewGroup
        assertTrue((page.getChildAt(0) as ImageView).drawable != null)
    }

    @Test
    fun mainPagesSwitchFromTheTabsOnlyNotBySwiping() {
        val activity = Launcher.launch().get()
        val pager = activity.findViewById<NonSwipeableViewPager>(R.id.viewPager_main)
        // A down event at (10, 10) with down and event times 0 and no meta state. Both handlers
        // returning false means the pager neither consumes nor intercepts it, so a swipe cannot
        // change pages.
        val swipe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        assertFalse(pager.onTouchEvent(swipe))
        assertFalse(pager.onInterceptTouchEvent(swipe))
        // The tasks tab selects page 1 and resumes TasksFragment; the home tab goes back to page 0
        // at once, without idling.
        activity.findViewById<View>(R.id.button_tab_tasks).performClick()
        Launcher.idle()
        assertEquals(1, pager.currentItem)
        assertTrue(activity.supportFragmentManager.fragments.any { it is TasksFragment && it.isResumed })
        activity.findViewById<View>(R.id.button_tab_home).performClick()
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun imageFilePathGivesThePathOfFileAndContentUris() {
        val context = RuntimeEnvironment.getApplication()
        // A file uri gives its own path. A content uri is resolved through the provider registered
        // under the test authority, whose single _data row supplies the path.
        assertEquals("/sdcard/Pictures/a.png", ImageFilePath.getPath(context, Uri.parse("file:///sdcard/Pictures/a.png")))
        Robolectric.setupContentProvider(DataProvider::class.java, "com.zennoza.test")
        assertEquals("/data/b.png", ImageFilePath.getPath(context, Uri.parse("content://com.zennoza.test/images/7")))

        // Downloads documents whose id is not a number: a raw path, or none.
        val downloads = "com.android.providers.downloads.documents"
        // Registers a documents provider with the downloads authority for
        // DocumentsContract.PROVIDER_INTERFACE, so the platform's document uri check counts these
        // uris as documents.
        val provider = ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = downloads } }
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE), provider)
        // A document id starting with raw: gives the path after that prefix; msf:12, neither
        // numeric nor raw:, gives null.
        assertEquals("/sdcard/Download/c.pdf", ImageFilePath.getPath(context, DocumentsContract.buildDocumentUri(downloads, "raw:/sdcard/Download/c.pdf")))
        assertNull(ImageFilePath.getPath(context, DocumentsContract.buildDocumentUri(downloads, "msf:12")))
    }

    /**
     * Every query ignores its arguments and returns the same cursor of one _data column and one
     * row. The write operations change nothing and report no rows.
     */
    class DataProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf("/data/b.png")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
