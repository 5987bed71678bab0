package com.zennoza.hub.utils

/**
 * The statistics intervals, in the order of the statistics spinner.
 */
enum class StatsInterval {
    LAST7DAYS, LAST30DAYS, THISMONTH, LASTMONTH, LAST6MONTH
}
