/*
 * Drives the home screen of a session timer. It shows today's progress against a session goal,
 * lifetime and total counts, and a bar chart of stored per-key values, along with timer mode and
 * start controls, a two-step review prompt and an optional native ad. onViewCreated runs setup in
 * a fixed order: receiver registration, listeners, text refresh, chart styling, then the data
 * refresh that fills the chart, and it schedules the ad load. Counts come from SPHelper
 * preferences, and chart values come from PomoStats rows queried through ActiveAndroid. A
 * broadcast triggers a delayed rerun of updateData and updateStatistic, and onDestroyView removes
 * both the receiver registration and any pending ad load.
 */
package com.zennoza.hub.fragments

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.activeandroid.query.Select
import com.zennoza.hub.MyApplication
import com.zennoza.hub.R
import com.zennoza.hub.admob.NativeTemplateStyle
import com.zennoza.hub.admob.TemplateView
import com.zennoza.hub.enums.TimerState
import com.zennoza.hub.main.MainActivity
import com.zennoza.hub.pojos.PomoStats
import com.zennoza.hub.utils.Helper
import com.zennoza.hub.utils.SPHelper
import com.zennoza.hub.utils.StatsInterval
import com.zennoza.hub.utils.StoreUserData
import com.zennoza.hub.utils.TimeManager
import com.zennoza.hub.utils.Utils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.mikhaellopez.circularprogressbar.CircularProgressBar

class HomeFragment : BaseFragment() {

    /**
     * Chooses which keys recalculateCharts reads. Nothing in this class reassigns it, so the chart
     * stays on the LAST7DAYS keys and day names.
     */
    private var selectedInterval: StatsInterval = StatsInterval.LAST7DAYS

    /**
     * Assigned in onViewCreated before initViews, which reads the app-open count and review flag
     * through it. Reading it before that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var storeUserData: StoreUserData

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, normally the main thread. Only the delayed ad load posts here, and onDestroyView
     * clears every message on it.
     */
    private val adHandler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        trackScreen("Home")
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before initViews, which decides the review card's visibility from values read
        // through this object.
        storeUserData = StoreUserData(requireActivity())
        val filter = IntentFilter()
        filter.addAction(Utils.BROADCAST_UPDATE_HEADER_COUNT_SUB)
        filter.addAction("LOAD_AD")
        // Registered on the activity, not the fragment, and paired with the unregister in
        // onDestroyView. Each view creation adds one registration and each view destruction
        // removes it.
        requireActivity().registerReceiver(broadcastReceiver, filter)

        // initViews wires listeners and review-card visibility, and updateData fills the progress
        // texts. setupCharts then styles the axes and installs the selection listener, and
        // updateStatistic loads data into the already styled chart.
        initViews()
        updateData()
        setupCharts()
        updateStatistic()
        // These calls act on the chart after updateStatistic has given it data. setFitBars was
        // also set in setupCharts, before any data existed.
        requireView().findViewById<BarChart>(R.id.barChart_home).setFitBars(true)
        requireView().findViewById<BarChart>(R.id.barChart_home).performClick()
        requireView().findViewById<BarChart>(R.id.barChart_home).performClick()
        requireView().findViewById<BarChart>(R.id.barChart_home).invalidate()

        // After 5000 ms the ad loads unless the app is premium. Premium status is checked when the
        // delay ends, not when it is scheduled. onDestroyView cancels a load still waiting.
        adHandler.postDelayed(object : Runnable {
            override fun run() {
                if(!MyApplication.isPremiumVersion()) {
                    loadNativeAd()
                }
            }
        }, 5000)
    }

    private fun loadNativeAd() {
        try {
            // Any exception from building the loader or requesting the ad is caught below and only
            // printed. In that case the ad card is never made visible by this method.
            val adLoader = AdLoader.Builder(activity, getString(R.string.admob_test_native_id))
                .forUnifiedNativeAd { unifiedNativeAd ->
                    val styles = NativeTemplateStyle.Builder().withMainBackgroundColor(ColorDrawable(Color.WHITE)).build()
                    // The ad card is made visible only once an ad has actually arrived, and only
                    // while this fragment still has its view.
                    if (view == null) return@forUnifiedNativeAd
                    requireView().findViewById<CardView>(R.id.cardView_native_ad_home).visibility = View.VISIBLE
                    // The white background style is applied before the ad is bound to the
                    // template.
                    requireView().findViewById<TemplateView>(R.id.layout_ad_fill_home).setStyles(styles)
                    requireView().findViewById<TemplateView>(R.id.layout_ad_fill_home).setNativeAd(unifiedNativeAd)

                }
                .build()

            // The request carries a test device identifier. One request is made per call, and
            // nothing here retries after a failure.
            val adRequest = AdRequest.Builder().addTestDevice("5A8D41255D708B9A78BC331F00BA5FDC").build()

            adLoader.loadAd(adRequest)
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets scaleX and scaleY to scale together over 1 ms, so the change is practically immediate
     * but still goes through property animators. For example, 0.9f shrinks the view to 90% in both
     * directions.
     */
    private fun applyAnimation(view: View, scale: Float) {
        val scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", scale)
        val scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", scale)
        scaleDownX.duration = 1
        scaleDownY.duration = 1

        val scaleDown = AnimatorSet()
        scaleDown.play(scaleDownX).with(scaleDownY)
        scaleDown.start()
    }

    /**
     * Unregisters the receiver and drops every pending message on adHandler before the view goes
     * away, so a delayed ad load never runs after this. The refresh posted by the receiver uses
     * its own Handler and is not removed here.
     */
    override fun onDestroyView() {
        requireActivity().unregisterReceiver(broadcastReceiver)
        adHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Acts only on BROADCAST_UPDATE_HEADER_COUNT_SUB; any other action that reaches onReceive does
     * nothing.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Utils.BROADCAST_UPDATE_HEADER_COUNT_SUB) {
                // Each broadcast posts its own refresh, so three quick broadcasts give three
                // refreshes about 2000 ms later. If the view is gone by then, updateData returns
                // at its guard and updateStatistic's requireView throws into its own catch.
                val handler = Handler()
                val runnable = Runnable {
                    Log.d("TestData", "BROADCAST_UPDATE_HEADER_COUNT_SUB")
                    updateData()
                    updateStatistic()
                }
                handler.postDelayed(runnable, 2000)
            }
        }
    }

    /**
     * Reads today's session count, stored under Helper.currentDate, and the goal total, then
     * writes the progress ring and three labels. Each view is null-checked, and the whole body
     * sits in a try, so a failure only prints a stack trace.
     */
    fun updateData() {
        try {
            // Guards the requireView calls below, which throw once the fragment is detached.
            if (activity == null || !isAdded) return
            // The integer math truncates before the float conversion: 3 sessions against 8 goals
            // gives 300/8 = 37, not 37.5. More sessions than goals gives over 100; for example, 10
            // of 8 gives 125. A goal total of 0 makes the division throw, and the catch leaves
            // every view as it was.
            val progressPercent = SPHelper.getIntData(Helper.currentDate, 0) *100/ SPHelper.getIntData(Utils.KEY_TOTAL_GOALS, Utils.DEFAULT_TOTAL_GOALS)
            if(requireView().findViewById<CircularProgressBar>(R.id.progressBar_focus) != null) {
                requireView().findViewById<CircularProgressBar>(R.id.progressBar_focus).progress = progressPercent.toFloat()
            }
            if(requireView().findViewById<AppCompatTextView>(R.id.textView_session_count) != null) {
                // The empty-string prefix turns the Int into text. It is the same count used for
                // the percentage above.
                requireView().findViewById<AppCompatTextView>(R.id.textView_session_count).text = "" + SPHelper.getIntData(Helper.currentDate, 0)
            }
            if(requireView().findViewById<AppCompatTextView>(R.id.textView_goals) != null) {
                requireView().findViewById<AppCompatTextView>(R.id.textView_goals).text = "Total Goals: " +
                        SPHelper.getIntData(Utils.KEY_TOTAL_GOALS, Utils.DEFAULT_TOTAL_GOALS) + " Sessions"
            }
            if(requireView().findViewById<AppCompatTextView>(R.id.textView_complete) != null) {
                requireView().findViewById<AppCompatTextView>(R.id.textView_complete).text =  "Percentage of Completion: " + progressPercent + "%"
            }
            if(requireView().findViewById<AppCompatTextView>(R.id.textView_lifetime) != null){
                requireView().findViewById<AppCompatTextView>(R.id.textView_lifetime).text = "Lifetime: " +
                        SPHelper.getIntData(Utils.KEY_LIFETIME, 0) + " Sessions"
            }

            Log.d("TestData", "updateData")
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the total and average labels from the KEY_GOALS count, then rebuilds the chart. Any
     * exception, including one from recalculateCharts, is caught here, so a failure in the chart
     * step can leave the labels updated but the chart showing older data.
     */
    fun updateStatistic() {
        try {
            // Only the total label is checked; the average label below is used without its own
            // check.
            if(requireView().findViewById<AppCompatTextView>(R.id.textView_total_statistic) == null) return

            requireView().findViewById<AppCompatTextView>(R.id.textView_total_statistic).text = "Total: \n" + SPHelper.getIntData(Utils.KEY_GOALS, 0) + " Sessions"
            // The divisor is the size of Helper.last7Dates() whatever selectedInterval holds. If
            // that list has seven dates and the count is 21, the text reads 3.0 Sessions/Day. An
            // empty list makes this Float division yield Infinity or NaN instead of throwing.
            requireView().findViewById<AppCompatTextView>(R.id.textView_average_statistic).text = "Average: \n" + SPHelper.getIntData(Utils.KEY_GOALS, 0).toFloat().div(Helper.last7Dates().size) + " Sessions/Day"

            recalculateCharts()
            Log.d("TestData", "updateStatistic")
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Wires every button and card on the home screen and sets the review card's starting
     * visibility. The handlers reach the host by casting requireActivity() to MainActivity, so the
     * fragment must be hosted by MainActivity.
     */
    private fun initViews() {
        requireView().findViewById<AppCompatButton>(R.id.button_start_focus).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                MyApplication.instance.trackTimer("Start Focus", "Timer")
                (requireActivity() as MainActivity).setCurrentType(0)
                // Mode 0 is selected, then the timer is reset and its notification cancelled. The
                // state tested below is read after that reset.
                TimeManager.instance.resetTimer()
                TimeManager.instance.cancelNotification()
                // RUNNING leads to playPauseTask(1), and STOPPED or PAUSE leads to
                // playPauseTask(0); any other state calls neither.
                if (TimeManager.instance.currentState == TimerState.RUNNING) {
                    (requireActivity() as MainActivity).playPauseTask(1)
                } else if (TimeManager.instance.currentState == TimerState.STOPPED ||
                    TimeManager.instance.currentState == TimerState.PAUSE) {
                    (requireActivity() as MainActivity).playPauseTask(0)
                }
            }
        })
        requireView().findViewById<AppCompatButton>(R.id.button_go_to_statistic).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // Non-premium users get the popup and never reach the transaction.
                if(!MyApplication.isPremiumVersion()) {
                    (requireActivity() as MainActivity).showPremiumPopup()
                    return
                }
                // add, not replace, keeps this fragment and its view alive underneath, so its
                // receiver stays registered while the statistics screen is shown. The back stack
                // entry lets Back remove the statistics fragment again.
                requireActivity().supportFragmentManager.beginTransaction().add(R.id.frameLayout_container, StatisticFragment()).addToBackStack("StatisticFragment").commit()
            }
        })
        requireView().findViewById<CardView>(R.id.cardView_focus).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                (requireActivity() as MainActivity).setCurrentType(0)
                // The focus, short break, long break and auto cards differ only in the type they
                // pass, 0 to 3. Each one resets the timer and cancels its notification without
                // starting it.
                TimeManager.instance.resetTimer()
                TimeManager.instance.cancelNotification()
            }
        })
        requireView().findViewById<CardView>(R.id.cardView_short_break).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                (requireActivity() as MainActivity).setCurrentType(1)
                TimeManager.instance.resetTimer()
                TimeManager.instance.cancelNotification()
            }
        })
        requireView().findViewById<CardView>(R.id.cardView_long_break).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                (requireActivity() as MainActivity).setCurrentType(2)
                TimeManager.instance.resetTimer()
                TimeManager.instance.cancelNotification()
            }
        })
        requireView().findViewById<CardView>(R.id.cardView_auto).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                (requireActivity() as MainActivity).setCurrentType(3)
                TimeManager.instance.resetTimer()
                TimeManager.instance.cancelNotification()
            }
        })
        requireView().findViewById<AppCompatButton>(R.id.button_start_timer).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // Unlike the start-focus button, this toggles the current mode without resetting
                // it, and sends the mode's name to trackTimer first.
                MyApplication.instance.trackTimer(TimeManager.instance.currentType.name, "Timer")
                if (TimeManager.instance.currentState == TimerState.RUNNING) {
                    (requireActivity() as MainActivity).playPauseTask(1)
                } else if (TimeManager.instance.currentState == TimerState.STOPPED ||
                    TimeManager.instance.currentState == TimerState.PAUSE) {
                    (requireActivity() as MainActivity).playPauseTask(0)
                }
            }
        })
        // The review prompt has two steps. Yes fades the first card out over 1000 ms and sets it
        // GONE only when the fade ends, while cardView_review_1 fades in at the same time.
        requireView().findViewById<AppCompatButton>(R.id.button_review_yes).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                requireView().findViewById<CardView>(R.id.cardView_review).animate().setDuration(1000).alpha(0.0f)
                    .setListener(object: Animator.AnimatorListener{
                        override fun onAnimationStart(animation: Animator) {
                        }
                        override fun onAnimationEnd(animation: Animator) {
                            requireView().findViewById<CardView>(R.id.cardView_review).visibility= View.GONE
                        }
                        override fun onAnimationCancel(animation: Animator) {
                        }
                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    }).start()

                // Alpha is set to 0 before VISIBLE so the card does not appear at full opacity
                // before its fade starts.
                requireView().findViewById<CardView>(R.id.cardView_review_1).alpha = 0f
                requireView().findViewById<CardView>(R.id.cardView_review_1).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.cardView_review_1).animate().setDuration(1000).alpha(1.0f).start()
            }
        })
        // No runs the same fade-out but brings in cardView_review_2 instead.
        requireView().findViewById<AppCompatButton>(R.id.button_review_no).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                requireView().findViewById<CardView>(R.id.cardView_review).animate().setDuration(1000).alpha(0.0f)
                    .setListener(object: Animator.AnimatorListener{
                        override fun onAnimationStart(animation: Animator) {
                        }
                        override fun onAnimationEnd(animation: Animator) {
                            requireView().findViewById<CardView>(R.id.cardView_review).visibility= View.GONE
                        }
                        override fun onAnimationCancel(animation: Animator) {
                        }
                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    }).start()

                requireView().findViewById<CardView>(R.id.cardView_review_2).alpha = 0f
                requireView().findViewById<CardView>(R.id.cardView_review_2).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.cardView_review_2).animate().setDuration(1000).alpha(1.0f).start()
            }
        })
        requireView().findViewById<AppCompatButton>(R.id.button_review_yes_1).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                MyApplication.instance.trackTimer("Review Selected", "Review")
                // Storing REVIEW_SELECTED makes the visibility check at the end of initViews hide
                // the prompt on later views.
                storeUserData.setBoolean(Utils.REVIEW_SELECTED, true)
                requireView().findViewById<CardView>(R.id.cardView_review_1).animate()
                    .setDuration(1000).alpha(0.0f).setListener(object: Animator.AnimatorListener{
                        override fun onAnimationStart(animation: Animator) {
                        }
                        override fun onAnimationEnd(animation: Animator) {
                            requireView().findViewById<CardView>(R.id.cardView_review_1).visibility= View.GONE
                            // The store intent fires only after the card has finished fading and
                            // is gone.
                            Utils.playstoreIntent(requireActivity())
                        }
                        override fun onAnimationCancel(animation: Animator) {
                        }
                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    }).start()
            }
        })
        requireView().findViewById<AppCompatButton>(R.id.button_review_no_1).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // Declining still stores REVIEW_SELECTED, so either answer retires the prompt.
                storeUserData.setBoolean(Utils.REVIEW_SELECTED, true)
                requireView().findViewById<CardView>(R.id.cardView_review_1).animate()
                    .setDuration(1000).alpha(0.0f).setListener(object: Animator.AnimatorListener{
                        override fun onAnimationStart(animation: Animator) {
                        }
                        override fun onAnimationEnd(animation: Animator) {
                            requireView().findViewById<CardView>(R.id.cardView_review_1).visibility= View.GONE
                        }
                        override fun onAnimationCancel(animation: Animator) {
                        }
                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    }).start()
            }
        })
        requireView().findViewById<AppCompatButton>(R.id.button_review_yes_2).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                MyApplication.instance.trackTimer("Feedback Selected", "Review")
                // As with the first card, the flag is stored before the fade, so it is kept even
                // if the feedback step goes no further.
                storeUserData.setBoolean(Utils.REVIEW_SELECTED, true)
                requireView().findViewById<CardView>(R.id.cardView_review_2).animate()
                    .setDuration(1000).alpha(0.0f).setListener(object: Animator.AnimatorListener{
                        override fun onAnimationStart(animation: Animator) {
                        }
                        override fun onAnimationEnd(animation: Animator) {
                            requireView().findViewById<CardView>(R.id.cardView_review_2).visibility= View.GONE
                            // After the fade ends, the email intent opens for feedback.
                            Utils.emailIntent(requireActivity())
                        }
                        override fun onAnimationCancel(animation: Animator) {
                        }
                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    }).start()
            }
        })
        requireView().findViewById<AppCompatButton>(R.id.button_review_no_2).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                storeUserData.setBoolean(Utils.REVIEW_SELECTED, true)
                requireView().findViewById<CardView>(R.id.cardView_review_2).animate()
                    .setDuration(1000).alpha(0.0f).setListener(object: Animator.AnimatorListener{
                        override fun onAnimationStart(animation: Animator) {
                        }
                        override fun onAnimationEnd(animation: Animator) {
                            requireView().findViewById<CardView>(R.id.cardView_review_2).visibility= View.GONE
                        }
                        override fun onAnimationCancel(animation: Animator) {
                        }
                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    }).start()
            }
        })
        // The review card shows only when the stored open count is above 25 and no answer has been
        // stored; at exactly 25 it stays hidden. Cards review_1 and review_2 are not touched here,
        // so their layout visibility holds until a first-step button is pressed.
        if(storeUserData.getInt(Utils.APP_OPEN_COUNT) > 25) {
            if(storeUserData.getBoolean(Utils.REVIEW_SELECTED)) {
                requireView().findViewById<CardView>(R.id.cardView_review).visibility= View.GONE
            }
            else {
                requireView().findViewById<CardView>(R.id.cardView_review).visibility= View.VISIBLE
            }
        }
        else {
            requireView().findViewById<CardView>(R.id.cardView_review).visibility= View.GONE
        }
    }

    /**
     * Styles the chart once per view. Zoom is off, the legend and description are hidden, x labels
     * sit at the bottom, and both y axes have no labels or lines. The left axis shows labels and a
     * grid only while a bar is selected, through the listener below.
     */
    private fun setupCharts() {
        requireView().findViewById<BarChart>(R.id.barChart_home).setPinchZoom(false)
        requireView().findViewById<BarChart>(R.id.barChart_home).isDoubleTapToZoomEnabled = false

        val barChartLegend: Legend = requireView().findViewById<BarChart>(R.id.barChart_home).legend
        barChartLegend.isEnabled = false

        val barChartDescription: Description = requireView().findViewById<BarChart>(R.id.barChart_home).description
        barChartDescription.isEnabled = false

        requireView().findViewById<BarChart>(R.id.barChart_home).extraBottomOffset = 3f

        val barChartXAxis = requireView().findViewById<BarChart>(R.id.barChart_home).xAxis
        barChartXAxis.position = XAxis.XAxisPosition.BOTTOM
        barChartXAxis.setGridColor(ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color))
        barChartXAxis.setTextColor(ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color))
        barChartXAxis.setDrawGridLines(false)
        // Granularity 1 with centered labels gives one label per unit slot, which lines up with
        // bars placed at index + 0.5 in recalculateCharts.
        barChartXAxis.granularity = 1f
        barChartXAxis.axisLineWidth = 1f
        barChartXAxis.setCenterAxisLabels(true)
        barChartXAxis.isGranularityEnabled = true
        barChartXAxis.axisLineColor = ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color)
        barChartXAxis.typeface = ResourcesCompat.getFont(requireActivity(), R.font.mavenpro_bold)


        val barChartYAxis = requireView().findViewById<BarChart>(R.id.barChart_home).axisLeft
        barChartYAxis.setDrawGridLines(false)
        barChartYAxis.setDrawLabels(false)
        barChartYAxis.setDrawAxisLine(false)
        barChartYAxis.spaceBottom = 1f

        barChartYAxis.isGranularityEnabled = true
        barChartYAxis.setCenterAxisLabels(true)
        barChartYAxis.setDrawZeroLine(false)
        barChartYAxis.gridLineWidth = 1f
        barChartYAxis.setGridColor(ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color))
        barChartYAxis.setTextColor(ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color))

        val barChartYAxisRight = requireView().findViewById<BarChart>(R.id.barChart_home).axisRight
        barChartYAxisRight.setDrawGridLines(false)
        barChartYAxisRight.setDrawLabels(false)
        barChartYAxisRight.setDrawZeroLine(false)
        barChartYAxisRight.setDrawAxisLine(false)

        // Selecting a bar sets the left-axis granularity to that bar's value, so grid lines and
        // labels appear in steps no finer than it; for example, tapping a bar of 4 allows steps of
        // 4. Clearing the selection hides them but keeps that granularity until the next
        // recalculateCharts sets it to the maximum.
        requireView().findViewById<BarChart>(R.id.barChart_home).setOnChartValueSelectedListener(object: OnChartValueSelectedListener{
            override fun onValueSelected(e: Entry, h: Highlight) {
                barChartYAxis.setDrawGridLines(true)
                barChartYAxis.granularity = e.y
                barChartYAxis.setDrawLabels(true)
            }
            override fun onNothingSelected() {
                barChartYAxis.setDrawGridLines(false)
                barChartYAxis.setDrawLabels(false)
            }
        })

        requireView().findViewById<BarChart>(R.id.barChart_home).setFitBars(true)
    }

    /**
     * Rebuilds the bar data from PomoStats rows, one bar per key of the selected interval. It then
     * sets the left-axis granularity to the largest value and tells the chart its data changed.
     */
    private fun recalculateCharts() {
        val barEntries = ArrayList<BarEntry>()
        val goalEntries = ArrayList<BarEntry>()
        val values = ArrayList<Entry>()
        var keys = ArrayList<String>()
        var labels = mutableListOf<String>()
        // Each branch replaces keys, and only LAST7DAYS also fills labels before the loop.
        when(selectedInterval) {
            StatsInterval.LAST7DAYS ->{
                keys = ArrayList(Helper.last7Dates())
                labels = Helper.last7DaysName().toMutableList()
            }
            StatsInterval.LAST30DAYS-> {
                keys = ArrayList(Helper.last30Days)
            }
            StatsInterval.THISMONTH -> {
                keys = ArrayList(Helper.currentMonthDays)
            }
            StatsInterval.LASTMONTH -> {
                keys = ArrayList(Helper.lastMonthDays)
            }
            StatsInterval.LAST6MONTH -> {
                keys = ArrayList(Helper.last6MonthsName)
            }
        }


        var maxValue = 0f
        for (index in keys.indices) {
            val key = keys[index]
            // One query runs per key, and a missing row counts as 0, so every key still gets a
            // bar, possibly of zero height.
            val pomoStat = Select().from(PomoStats::class.java).where("key = ?", key).executeSingle<PomoStats>()
            val value = if(pomoStat == null) 0f else pomoStat.value
            // Bars sit half a unit to the right of their index, so index 2 goes to x 2.5 and falls
            // under the centered x labels.
            val barEntry = BarEntry(index + 0.5f, value)
            val valueEntry = Entry(index.toFloat(), value)
            barEntries.add(barEntry)
            values.add(valueEntry)
            // maxValue stays 0 when no key has a row with a value above 0.
            if(value > maxValue) {
                maxValue = value
            }
            // LAST7DAYS labels were filled before the loop and get nothing here. LAST6MONTH keys
            // give their first three characters upper-cased, and every other interval gives the
            // first two. A key shorter than that throws, and updateStatistic's catch ends the
            // refresh before the chart is drawn.
            if(selectedInterval != StatsInterval.LAST7DAYS && selectedInterval != StatsInterval.LAST6MONTH) {
                labels.add(key.substring(0, 2))
            }
            else if(selectedInterval != StatsInterval.LAST7DAYS) {
                labels.add(key.substring(0, 3).toUpperCase())
            }
        }

        // Data and labels are applied first. The axis changes below come afterwards, and
        // notifyDataSetChanged makes the chart recompute with them.
        drawBarChart(barEntries, goalEntries, labels)

        // For values 2, 5 and 3 the granularity becomes 5, keeping left-axis steps at least 5
        // apart; an interval with nothing above zero sets 0.
        requireView().findViewById<BarChart>(R.id.barChart_home).axisLeft.granularity = maxValue
        requireView().findViewById<BarChart>(R.id.barChart_home).axisLeft.spaceMin = 20f

        requireView().findViewById<BarChart>(R.id.barChart_home).notifyDataSetChanged()
    }

    /**
     * Replaces the chart's data with a single highlightable data set of bars without value labels,
     * and binds the x labels by index.
     */
    private fun drawBarChart(barEntries: List<BarEntry>, goalEntries: List<BarEntry>, labels: List<String>) {
        val barData = BarData()
        val barDataSet = BarDataSet(barEntries, "Pomos")
        barDataSet.isHighlightEnabled = true
        barDataSet.highLightColor = ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color)
        barDataSet.color = ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color)
        barDataSet.setDrawValues(false)

        barData.addDataSet(barDataSet)

        requireView().findViewById<BarChart>(R.id.barChart_home).data = barData
        val xAxis = requireView().findViewById<BarChart>(R.id.barChart_home).xAxis
        // Labels are looked up by x position index, so their order must match the order of the
        // keys that produced the bars.
        xAxis.valueFormatter = IndexAxisValueFormatter(labels)
        // One label is requested per entry in labels.
        xAxis.labelCount = labels.size
        xAxis.setAvoidFirstLastClipping(true)

        val yAxis = requireView().findViewById<BarChart>(R.id.barChart_home).axisLeft
        yAxis.setGridColor(ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color))
        // More than six labels get 7f text, otherwise 9f. For example, 30 labels get 7f and 6
        // labels get 9f.
        if(labels.size > 6) {
            xAxis.textSize = 7f
        }
        else {
            xAxis.textSize = 9f
        }
        requireView().findViewById<BarChart>(R.id.barChart_home).invalidate()
    }
}
