/*
 * Shows session statistics for a chosen date range as a bar chart and a line chart, under a
 * sessions tab and a goals tab. onViewCreated builds the range captions, styles both charts once,
 * then wires the two tab buttons and the range spinner. Each of these changes the shared state
 * isPomoSelected or selectedInterval and then calls recalculateCharts. recalculateCharts reads one
 * stored PomoStats value per label key, builds entries for both charts, passes them to
 * drawBarChart and drawLineChart, and fills the total and average texts. The activity's frame_main
 * container is visible only while this fragment's view exists.
 */
package com.zennoza.hub.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.activeandroid.query.Select
import com.zennoza.hub.R
import com.zennoza.hub.pojos.PomoStats
import com.zennoza.hub.utils.Helper
import com.zennoza.hub.utils.SPHelper
import com.zennoza.hub.utils.StatsInterval
import com.zennoza.hub.utils.Utils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Keeps the current tab and range between callbacks, and redraws both charts whenever either one
 * changes.
 */
class StatisticFragment : BaseFragment() {
    private var statsInterval: Array<String>? = null
    private var weekDays: Array<String>? = null
    /**
     * True for the sessions tab, false for the goals tab. recalculateCharts and both draw methods
     * branch on it, so it must be set before they run.
     */
    private var isPomoSelected = true
    private var selectedInterval = StatsInterval.LAST7DAYS
    /**
     * Parallel lists: index i in spinnerList, in timesList and in StatsInterval.values() must all
     * describe the same range.
     */
    private var spinnerList = ArrayList<String>()
    private var timesList = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Made visible here and set to GONE again in onDestroyView, so the container's visibility
        // follows this view's lifetime.
        requireActivity().findViewById<FrameLayout>(R.id.frame_main).visibility= View.VISIBLE
        trackScreen("Statistics")
        return inflater.inflate(R.layout.fragment_statistic, container, false)
    }

    /**
     * All setup happens here rather than in onCreateView, because the helpers call requireView(),
     * which throws until onCreateView has returned a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is filled afresh for each new view, so indices refer to the five entries added.
        calculateDays()
        weekDays = resources.getStringArray(R.array.week_days)
        statsInterval = resources.getStringArray(R.array.stats_interval)


        // Styling is applied once per view. Later redraws change only data, formatters, text size
        // and the left axis's granularity and grid colour.
        setupCharts()

        // Reset so that a recreated view starts on the first range and the sessions tab.
        // values()[0] must be the range that timesList[0] captions.
        selectedInterval = StatsInterval.values()[0]
        isPomoSelected = true

        requireView().findViewById<AppCompatTextView>(R.id.textView_1).text = "Total : "
        requireView().findViewById<AppCompatTextView>(R.id.textView_2).text = "Average : "
        requireView().findViewById<AppCompatTextView>(R.id.textView_days).text = timesList[0]

        // First draw with the initial state. The spinner set up below may cause one more draw when
        // it reports its initial selection.
        recalculateCharts()
        requireView().findViewById<BarChart>(R.id.barChart).setFitBars(true)

        updateTabs(0)

        setupSpinner()

        requireView().findViewById<AppCompatButton>(R.id.button_tab_session).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                // Styling is reapplied before the early return, so a repeat tap on the active tab
                // restyles it but skips the reload.
                updateTabs(0)
                if (isPomoSelected)
                    return

                // Flipped before recalculateCharts, which reads the flag to decide whether to
                // build goal data and which texts to fill.
                isPomoSelected = true
                requireView().findViewById<AppCompatTextView>(R.id.textView_1).text = "Total : "
                requireView().findViewById<AppCompatTextView>(R.id.textView_2).text = "Average : "

                recalculateCharts()

            }

        })

        requireView().findViewById<AppCompatButton>(R.id.button_tab_goal).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Same pattern as the sessions tab: restyle first, and reload only when the mode
                // actually changes.
                updateTabs(1)
                if (!isPomoSelected)
                    return

                isPomoSelected = false
                requireView().findViewById<AppCompatTextView>(R.id.textView_1).text = "Goals Completed : "
                requireView().findViewById<AppCompatTextView>(R.id.textView_2).text = "Goals Completion Rate : "

                recalculateCharts()

            }

        })


    }


    /**
     * Marks tab 0 (sessions) or tab 1 (goals) as active by swapping the filled and outline
     * backgrounds and the white and text colours. Any other value changes nothing. Exceptions are
     * printed and swallowed, so a styling failure does not stop the caller.
     */
    private fun updateTabs(tabSelected: Int) {
        when (tabSelected) {
            0 -> try {
                requireView().findViewById<AppCompatButton>(R.id.button_tab_session)
                    .setBackgroundResource(R.drawable.drawable_button_back_round_corner_fill)
                requireView().findViewById<AppCompatButton>(R.id.button_tab_goal)
                    .setBackgroundResource(R.drawable.drawable_button_back_round_corner)
                requireView().findViewById<AppCompatButton>(R.id.button_tab_session)
                    .setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                requireView().findViewById<AppCompatButton>(R.id.button_tab_goal)
                    .setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_color))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            1 -> try {
                requireView().findViewById<AppCompatButton>(R.id.button_tab_session)
                    .setBackgroundResource(R.drawable.drawable_button_back_round_corner)
                requireView().findViewById<AppCompatButton>(R.id.button_tab_goal)
                    .setBackgroundResource(R.drawable.drawable_button_back_round_corner_fill)
                requireView().findViewById<AppCompatButton>(R.id.button_tab_session)
                    .setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_color))
                requireView().findViewById<AppCompatButton>(R.id.button_tab_goal)
                    .setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setupSpinner() {
        try {
            // Cleared first so that a second call on the same fragment does not append duplicates.
            spinnerList.clear()
            // The order of these five strings must match the order of timesList and of the
            // StatsInterval constants.
            spinnerList.add("Last 7 days")
            spinnerList.add("Last 30 days")
            spinnerList.add("This Month")
            spinnerList.add("Last Month")
            spinnerList.add("Last 6 Month")


            requireView().findViewById<AppCompatSpinner>(R.id.spinner_stats).setOnItemSelectedListener(object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, viewId: Long
                ) {
                    // position indexes timesList and the enum directly. The try in this method
                    // covers only setup, so an out-of-range index here would throw when the item
                    // is selected.
                    requireView().findViewById<AppCompatTextView>(R.id.textView_days).text =
                        timesList[position]
                    selectedInterval = StatsInterval.values()[position]
                    recalculateCharts()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })

            // Android spinners normally report their initial selection once laid out, so this
            // usually leads to onItemSelected at position 0 and one more recalculateCharts.
            val adapter = ArrayAdapter(requireActivity(), R.layout.simple_spinner_item, spinnerList)
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<AppCompatSpinner>(R.id.spinner_stats).adapter = adapter

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the five captions in "MMM dd - MMM dd" form, in spinner order. Each Calendar starts
     * at the current moment and relies on lenient field arithmetic: going below day 1 or month 0
     * rolls back into the previous month or year. An exception is printed and leaves timesList
     * holding only the entries added before it.
     */
    private fun calculateDays() {
        try
        {
            timesList.clear()
            // Month abbreviations follow the default locale.
            val dateFormat = SimpleDateFormat("MMM dd")
            val currentDate = Calendar.getInstance()
            val last7Date = Calendar.getInstance()
            // Minus 6 makes the range seven days including today. On Mar 3 of a non-leap year the
            // day becomes -3, which normalises to Feb 25.
            last7Date[Calendar.DAY_OF_MONTH] = last7Date[Calendar.DAY_OF_MONTH] - 6
            val last30Date = Calendar.getInstance()
            // Minus 29 gives thirty days including today.
            last30Date[Calendar.DAY_OF_MONTH] = last30Date[Calendar.DAY_OF_MONTH] - 29
            val startingDateOfThisMonth = Calendar.getInstance()
            startingDateOfThisMonth[Calendar.DAY_OF_MONTH] = 1
            val startingDateOfLastMonth = Calendar.getInstance()
            // On Jan 15 the month becomes -1, which normalises to December of the previous year,
            // and the day is then set to 1.
            startingDateOfLastMonth[Calendar.MONTH] = startingDateOfLastMonth[Calendar.MONTH] - 1
            startingDateOfLastMonth[Calendar.DAY_OF_MONTH] = 1
            val lastDateOfLastMonth = Calendar.getInstance()
            lastDateOfLastMonth[Calendar.MONTH] = lastDateOfLastMonth[Calendar.MONTH] - 1
            // Day 1 first, as above, so a current day such as the 31st stays in last month.
            lastDateOfLastMonth[Calendar.DAY_OF_MONTH] = 1
            // getActualMaximum resolves the pending fields first. On Mar 31 of a non-leap year
            // this gives Feb 28, and the caption reads "Feb 01 - Feb 28".
            lastDateOfLastMonth[Calendar.DATE] =
                lastDateOfLastMonth.getActualMaximum(Calendar.DAY_OF_MONTH)
            val last6MonthsLastDate = Calendar.getInstance()
            // Five months back at day 1 spans six calendar months including the current one. On
            // Mar 31 this gives Oct 01 of the previous year.
            last6MonthsLastDate[Calendar.MONTH] = last6MonthsLastDate[Calendar.MONTH] - 5
            last6MonthsLastDate[Calendar.DAY_OF_MONTH] = 1

            // Added in spinner order. Index 0 is also shown as the initial caption in
            // onViewCreated.
            timesList.add(
                dateFormat.format(last7Date.time) + " - " + dateFormat.format(currentDate.time)
            )
            timesList.add(
                dateFormat.format(last30Date.time) + " - " + dateFormat.format(currentDate.time)
            )
            timesList.add(
                dateFormat.format(startingDateOfThisMonth.time) + " - " + dateFormat.format(
                    currentDate.time
                )
            )
            timesList.add(
                dateFormat.format(startingDateOfLastMonth.time) + " - " + dateFormat.format(
                    lastDateOfLastMonth.time
                )
            )
            timesList.add(
                dateFormat.format(last6MonthsLastDate.time) + " - " + dateFormat.format(
                    currentDate.time
                )
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupCharts() {
        requireView().findViewById<BarChart>(R.id.barChart).setPinchZoom(false)
        requireView().findViewById<BarChart>(R.id.barChart).setDoubleTapToZoomEnabled(false)
        requireView().findViewById<BarChart>(R.id.barChart).legend.isEnabled = false
        requireView().findViewById<BarChart>(R.id.barChart).description.isEnabled = false
        // The extra bottom offset leaves room below the plot for the x-axis labels.
        requireView().findViewById<BarChart>(R.id.barChart).extraBottomOffset = 30f
        val xAxis = requireView().findViewById<BarChart>(R.id.barChart).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.gridColor = ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color)
        xAxis.textColor = ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color)
        xAxis.setDrawGridLines(false)
        xAxis.granularity = 1f
        xAxis.axisLineWidth = 3f
        // Labels are centred between x positions, which pairs with bar entries placed at i + 0.5
        // in recalculateCharts. The line chart's x-axis does not centre its labels.
        xAxis.setCenterAxisLabels(true)
        xAxis.isGranularityEnabled = true
        xAxis.axisLineColor = ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color)
        xAxis.typeface = ResourcesCompat.getFont(requireActivity(), R.font.mavenpro_bold)

        val axisLeft = requireView().findViewById<BarChart>(R.id.barChart).axisLeft
        axisLeft.setDrawGridLines(false)
        // Left-axis labels stay hidden until a bar is selected.
        axisLeft.setDrawLabels(false)
        axisLeft.setDrawAxisLine(false)
        axisLeft.spaceBottom = 4f
        axisLeft.isGranularityEnabled = true
        axisLeft.setCenterAxisLabels(true)
        axisLeft.setDrawZeroLine(false)
        axisLeft.gridLineWidth = 1.1f
        axisLeft.gridColor = ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color)
        axisLeft.textColor = ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color)

        val axisRight = requireView().findViewById<BarChart>(R.id.barChart).axisRight
        axisRight.setDrawGridLines(false)
        axisRight.setDrawLabels(false)
        axisRight.setDrawZeroLine(false)
        axisRight.setDrawAxisLine(false)

        // show a grid line at the selected bar's height
        requireView().findViewById<BarChart>(R.id.barChart).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            // Sets the left axis's minimum step to the selected bar's value, so labels and grid
            // lines step by at least that height. recalculateCharts sets it back to the largest
            // value on each redraw.
            override fun onValueSelected(entry: Entry, h: Highlight) {
                axisLeft.setDrawGridLines(true)
                axisLeft.granularity = entry.y
                axisLeft.setDrawLabels(true)
            }

            // Deselecting a bar hides the grid lines and labels again, but the granularity stays
            // at the last selected value.
            override fun onNothingSelected() {
                axisLeft.setDrawGridLines(false)
                axisLeft.setDrawLabels(false)
            }
        })


        requireView().findViewById<LineChart>(R.id.lineChart).setPinchZoom(false)
        requireView().findViewById<LineChart>(R.id.lineChart).setDoubleTapToZoomEnabled(false)
        requireView().findViewById<LineChart>(R.id.lineChart).legend.textSize = 12f
        requireView().findViewById<LineChart>(R.id.lineChart).legend.typeface =
            ResourcesCompat.getFont(requireActivity(), R.font.mavenpro_bold)
        requireView().findViewById<LineChart>(R.id.lineChart).legend.textColor =
            ContextCompat.getColor(requireActivity(), R.color.goals_bar_highligh_color)
        requireView().findViewById<LineChart>(R.id.lineChart).legend.position =
            Legend.LegendPosition.ABOVE_CHART_CENTER
        // Legend form NONE shows only the entry's text, with no colour marker.
        requireView().findViewById<LineChart>(R.id.lineChart).legend.form = Legend.LegendForm.NONE
        requireView().findViewById<LineChart>(R.id.lineChart).description.isEnabled = false
        requireView().findViewById<LineChart>(R.id.lineChart).extraBottomOffset = 30f
        val xAxisLine = requireView().findViewById<LineChart>(R.id.lineChart).xAxis
        xAxisLine.position = XAxis.XAxisPosition.BOTTOM
        xAxisLine.textColor = ContextCompat.getColor(requireActivity(), R.color.goals_bar_highligh_color)
        xAxisLine.setDrawGridLines(false)
        xAxisLine.axisLineWidth = 3f
        xAxisLine.textSize = 12f
        xAxisLine.isGranularityEnabled = true
        xAxisLine.granularity = 1f
        xAxisLine.axisLineColor = ContextCompat.getColor(requireActivity(), R.color.goals_bar_highligh_color)
        xAxisLine.typeface = ResourcesCompat.getFont(requireActivity(), R.font.mavenpro_bold)

        val axisLeftLine = requireView().findViewById<LineChart>(R.id.lineChart).axisLeft
        axisLeftLine.setDrawGridLines(false)
        axisLeftLine.setDrawLabels(false)
        axisLeftLine.setDrawAxisLine(false)
        axisLeftLine.spaceBottom = 4f
        axisLeftLine.setCenterAxisLabels(false)

        val axisRightLine = requireView().findViewById<LineChart>(R.id.lineChart).axisRight
        axisRightLine.setDrawGridLines(false)
        axisRightLine.setDrawLabels(false)
        axisRightLine.setDrawAxisLine(false)
        axisRightLine.setCenterAxisLabels(false)


    }

    /**
     * Rebuilds both charts and both text values from selectedInterval and isPomoSelected. It
     * issues one database query per label, for example 30 queries for the 30-day range.
     */
    private fun recalculateCharts() {
        val valuesPomoBarChart = ArrayList<BarEntry>()
        val valuesGoalBarChart = ArrayList<BarEntry>()
        val valuesPomoLineChart = ArrayList<Entry>()
        val valuesGoalLineChart = ArrayList<Entry>()
        var labels: List<String> = ArrayList()
        var displayLabels: MutableList<String> = ArrayList()

        var totalGoals = 0
        var totalPomos = 0f
        var pomoPoint: Float
        var goalPoint: Float
        var wholeMax = 0f

        // Only the 7-day range supplies its own display names. For the other ranges, display
        // labels are derived from the keys in the loop below. A StatsInterval value not listed
        // here leaves labels empty, which gives no entries and zero totals.
        if (selectedInterval == StatsInterval.LAST7DAYS) {
            labels = Helper.last7Dates()
            displayLabels = Helper.last7DaysName().toMutableList()
        } else if (selectedInterval == StatsInterval.LAST30DAYS) labels =
            Helper.last30Days else if (selectedInterval == StatsInterval.THISMONTH) labels =
            Helper.currentMonthDays else if (selectedInterval == StatsInterval.LASTMONTH) labels =
            Helper.lastMonthDays else if (selectedInterval == StatsInterval.LAST6MONTH) labels =
            Helper.last6MonthsName

        for (i in labels.indices) {
            pomoPoint = 0f

            // Each label doubles as the PomoStats key. executeSingle returns the first matching
            // row or null, and a missing row counts as 0.
            val pomoStats = Select().from(PomoStats::class.java)
                .where("key = ?", labels[i]).executeSingle<PomoStats>() // only one value

            if (pomoStats != null) pomoPoint = pomoStats.value

            totalPomos += pomoPoint

            // Pomo entries
            valuesPomoBarChart.add(BarEntry(i + 0.5f, pomoPoint))
            // Bars sit at i + 0.5 and line points at i. For example, index 2 gives bar x 2.5 and
            // line x 2.
            valuesPomoLineChart.add(Entry(i.toFloat(), pomoPoint))


            // wholeMax tracks pomo values only; goal values never raise it.
            if (pomoPoint > wholeMax) wholeMax = pomoPoint

            if (!isPomoSelected) {

                // Read only in goals mode. Every label gets the same stored goal value, so
                // totalGoals is that value times the label count. For example, 5 over 7 labels
                // gives 35.
                goalPoint = SPHelper.getIntData(Utils.KEY_TOTAL_GOALS, Utils.DEFAULT_TOTAL_GOALS).toFloat()

                totalGoals += goalPoint.toInt()

                valuesGoalBarChart.add(BarEntry(i + 0.5f, goalPoint))
                valuesGoalLineChart.add(Entry(i.toFloat(), goalPoint))
            }

            // set the axis label based on index i; the last 7 days already have their names
            if (selectedInterval != StatsInterval.LAST7DAYS && selectedInterval != StatsInterval.LAST6MONTH) {
                // Keys give their first two characters for day ranges, and their first three in
                // upper case for the six-month range. A key shorter than that throws
                // StringIndexOutOfBoundsException.
                displayLabels.add(labels[i].substring(0, 2))
            } else if (selectedInterval != StatsInterval.LAST7DAYS) {
                displayLabels.add(labels[i].substring(0, 3).toUpperCase())
            }
        }

        // Both charts receive the same display labels, so their x-axes agree.
        drawBarChart(valuesPomoBarChart, valuesGoalBarChart, displayLabels)
        drawLineChart(valuesPomoLineChart, valuesGoalLineChart, displayLabels)

        val leftAxis = requireView().findViewById<BarChart>(R.id.barChart).axisLeft
        // Resets the left axis's step to the largest pomo value, replacing any step set by a bar
        // selection.
        leftAxis.granularity = wholeMax

        if (isPomoSelected) {
            // totalPomos is a Float, so the text reads, for example, "14.0 Sessions".
            requireView().findViewById<AppCompatTextView>(R.id.textView_value_1).text =
                "" + totalPomos + " " + "Sessions"

            // The default divisor is the label count. For example, 14 sessions over 7 labels gives
            // "2.0 Sessions/Day".
            var totalDays = displayLabels.size

            if (selectedInterval == StatsInterval.LAST6MONTH) {
                // For the six-month range, the divisor is the second space-separated token of
                // Helper.currentDateForInterval, read as an integer, plus 150. A token of 12 gives
                // 162. A non-numeric token throws NumberFormatException.
                totalDays =
                    Helper.currentDateForInterval.split(" ").toTypedArray()[1].toInt() + 150
            }


            requireView().findViewById<AppCompatTextView>(R.id.textView_value_2).text =
                "" + totalPomos.div(totalDays) + " " + "Sessions/Day"
        } else {
            // In goals mode the first value shows the session total without a unit.
            requireView().findViewById<AppCompatTextView>(R.id.textView_value_1).text =
                "$totalPomos"
            // Float division of sessions times 100 by totalGoals. For example, 14 against 35 gives
            // "40.0%". A totalGoals of zero yields Infinity or NaN rather than an exception.
            requireView().findViewById<AppCompatTextView>(R.id.textView_value_2).text =
                "" + totalPomos.times(100) / totalGoals + "%"
        }
    }

    /**
     * Replaces the bar chart's data with fresh data sets, sets the axis labels and label size, and
     * redraws.
     */
    private fun drawBarChart(valuesPomoBarChart: List<BarEntry>,valuesGoalBarChart: List<BarEntry>, labels:List<String>){
        val barData = BarData()

        if (!isPomoSelected) {
            // The goal set is added before the pomo set. Both use the same x positions, so the
            // pomo bar is drawn after the goal bar at each index.
            val goalDataSet = BarDataSet(valuesGoalBarChart, "Goals")
            goalDataSet.isHighlightEnabled = false
            goalDataSet.highLightColor = ContextCompat.getColor(requireActivity(), R.color.short_color)
            goalDataSet.color = ContextCompat.getColor(requireActivity(), R.color.short_color)
            goalDataSet.setDrawValues(false)

            barData.addDataSet(goalDataSet)
        }

        val pomoDataSet = BarDataSet(valuesPomoBarChart, "Pomos")
        // Only pomo bars can be highlighted, so the selection listener from setupCharts receives
        // only pomo values.
        pomoDataSet.isHighlightEnabled = true
        pomoDataSet.highLightColor = ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color)
        pomoDataSet.color = ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color)
        pomoDataSet.setDrawValues(false)
        barData.addDataSet(pomoDataSet)

        requireView().findViewById<BarChart>(R.id.barChart).data = barData

        val xAxis = requireView().findViewById<BarChart>(R.id.barChart).xAxis
        // Labels are replaced on every draw because the label list changes with the range.
        xAxis.valueFormatter = IndexAxisValueFormatter(labels)
        // MPAndroidChart caps the label count at 25, so the 30-day range shows at most 25 labels.
        xAxis.labelCount = labels.size

        if (isPomoSelected) {
            requireView().findViewById<BarChart>(R.id.barChart).axisLeft.gridColor = ContextCompat.getColor(requireActivity(), R.color.pomos_bar_highligh_color)
        } else {
            requireView().findViewById<BarChart>(R.id.barChart).axisLeft.gridColor = ContextCompat.getColor(requireActivity(), R.color.short_color)
        }

        // For example, the 30-day range gives 30 labels and 9f text, while 7 days or six months
        // give 12f.
        if (labels.size > 10) xAxis.textSize = 9f else xAxis.textSize = 12f

        // invalidate redraws the chart with the new data and axis settings.
        requireView().findViewById<BarChart>(R.id.barChart).invalidate()
    }

    /**
     * Builds the line chart the same way as drawBarChart, then trims the legend so it shows a
     * single entry.
     */
    private fun drawLineChart(valuesPomoLineChart: List<Entry>, valuesGoalLineChart: List<Entry>, labels:List<String>){
        val lineData = LineData()

        if (!isPomoSelected) {
            val goalDataSet = LineDataSet(valuesGoalLineChart, "Goals")
            goalDataSet.isHighlightEnabled = false
            goalDataSet.color = ContextCompat.getColor(requireActivity(), R.color.short_color)
            goalDataSet.setDrawValues(false)
            goalDataSet.lineWidth = 3f
            goalDataSet.setCircleColor(ContextCompat.getColor(requireActivity(), R.color.short_color))
            goalDataSet.setDrawCircles(false)

            lineData.addDataSet(goalDataSet)
        }

        // The pomo line has an empty label, so its legend entry shows no text.
        val pomoDataSet = LineDataSet(valuesPomoLineChart, "")
        pomoDataSet.isHighlightEnabled = false
        pomoDataSet.color = ContextCompat.getColor(requireActivity(), R.color.goals_bar_highligh_color)
        pomoDataSet.setDrawValues(false)
        pomoDataSet.lineWidth = 3f
        pomoDataSet.setCircleColor(ContextCompat.getColor(requireActivity(), R.color.goals_bar_highligh_color))
        pomoDataSet.setDrawCircles(false)
        lineData.addDataSet(pomoDataSet)

        requireView().findViewById<LineChart>(R.id.lineChart).data = lineData

        // keep only the second legend entry
        if (requireView().findViewById<LineChart>(R.id.lineChart).legend.entries.size > 1) {
            val legendEntry = requireView().findViewById<LineChart>(R.id.lineChart).legend.entries[1]
            val newLegendEntries: MutableList<LegendEntry> = ArrayList()
            newLegendEntries.add(legendEntry)

            requireView().findViewById<LineChart>(R.id.lineChart).legend.setCustom(newLegendEntries)
            requireView().findViewById<LineChart>(R.id.lineChart).legend.position = Legend.LegendPosition.ABOVE_CHART_CENTER

        }

        val xAxis = requireView().findViewById<LineChart>(R.id.lineChart).xAxis
        xAxis.valueFormatter = IndexAxisValueFormatter(labels)
        xAxis.labelCount = labels.size

        // Uses the same rule as the bar chart: 9f for more than 10 labels, otherwise 12f.
        if (labels.size > 10) xAxis.textSize = 9f else xAxis.textSize = 12f

        requireView().findViewById<LineChart>(R.id.lineChart).invalidate()
    }

    override fun onDestroyView() {
        // Hidden before super.onDestroyView, undoing the visibility set in onCreateView.
        requireActivity().findViewById<FrameLayout>(R.id.frame_main).visibility= View.GONE
        super.onDestroyView()
    }
}
