/*
 * Builds date strings from the current clock in fixed SimpleDateFormat patterns and parses them
 * back, using the default locale because no locale is passed to the formatters. The underscore
 * patterns "MMMM_yyyy" and "dd_MMMM_yyyy" are written by the list properties and read by
 * getDateForInterval, get1stDateOfMonthForInterval and toDate, which turn them into "MMM d" or a
 * Date. The day lists share lastNDays, and every getter reads the clock again and creates new
 * formatters, so nothing is kept between calls.
 */
package com.zennoza.hub.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object Helper {

    val currentMonthName:String
    get() {
        val date = Date()
        val simpleDateFormat = SimpleDateFormat("MMMM_yyyy")
        return simpleDateFormat.format(date)
    }

    /**
     * The calendar is moved back six months and one month is added before each format, so the six
     * names run from five months ago to the current month, oldest first.
     */
    val last6MonthsName:List<String>
        get() {
            val simpleDateFormat = SimpleDateFormat("MMMM_yyyy")
            val list = arrayListOf<String>()
            val now = Calendar.getInstance()
            now.add(Calendar.MONTH, -6)
            for (i in 0..5) {
                now.add(Calendar.MONTH, 1)
                list.add(simpleDateFormat.format(Date(now.timeInMillis)))
            }
            return list
        }

    val currentDate:String
        get() {
            return SimpleDateFormat("dd_MMMM_yyyy").format(Date())
        }

    val last30Days:List<String>
    get() {
        return lastNDays(30)
    }

    val currentMonthDays:List<String>
    get() {
        val date = Date()
        val simpleDateFormat = SimpleDateFormat("dd")
        // Today's day of month, such as "09" read as 9, is the day count, so the list runs from
        // the 1st through today.
        return lastNDays(simpleDateFormat.format(date).toInt())
    }


    val currentDateForInterval:String
    get() {
        return SimpleDateFormat("MMM d").format(Date())
    }

    val lastMonthDays:List<String>
    get() {
        val calendar = Calendar.getInstance()
        // Moves to the 1st of last month.
        calendar.add(Calendar.MONTH, -1)
        calendar[Calendar.DAY_OF_MONTH] = 1
        val actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // This steps back one day because the loop adds a day before it formats, so the first
        // entry is the 1st and actualMaximum entries cover all of last month.
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val simpleDateFormat = SimpleDateFormat("dd_MMMM_yyyy")
        val list = arrayListOf<String>()
        for (i in 0 until actualMaximum) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            list.add(simpleDateFormat.format(Date(calendar.timeInMillis)))
        }
        return list
    }

    fun last7DaysName():List<String> {
        val simpleDateFormat = SimpleDateFormat("EEE")
        val list = arrayListOf<String>()
        val now = Calendar.getInstance()
        now.add(Calendar.DAY_OF_YEAR, -7)
        for (i in 0..6) {
            now.add(Calendar.DAY_OF_YEAR, 1)
            // Day names are uppercased in the default locale, so the output depends on the device
            // language.
            list.add(simpleDateFormat.format(Date(now.timeInMillis)).uppercase(Locale.getDefault()))
        }
        return list
    }


    fun last7Dates(): List<String> {
        return lastNDays(7)
    }

    /**
     * A parse failure throws and returns ""; on success a value such as "05_March_2024" becomes
     * "Mar 5".
     */
    fun getDateForInterval(str: String) = try {
        SimpleDateFormat("dd_MMMM_yyyy").parse(str)
            ?.run {
                SimpleDateFormat("MMM d").format(this)
            }.orEmpty()
    } catch (e: Exception) {
        ""
    }

    /**
     * A month-only string parses to the first day of that month, so the result always ends in "
     * 1".
     */
    fun get1stDateOfMonthForInterval(str: String) = try {
        SimpleDateFormat("MMMM_yyyy").parse(str)
            ?.run {
                SimpleDateFormat("MMM d").format(this)
            }.orEmpty()
    } catch (e: Exception) {
        ""
    }

    internal fun lastNDays(daysNo:Int):List<String>{
        val simpleDateFormat = SimpleDateFormat("dd_MMMM_yyyy")
        val now = Calendar.getInstance()
        val list = arrayListOf<String>()
        // Going back daysNo days and adding one day before each format makes the list end with
        // today, oldest first; a count of zero or less gives an empty list.
        now.add(Calendar.DAY_OF_YEAR, -daysNo)
        for(i in 0 until daysNo) {
            now.add(Calendar.DAY_OF_YEAR, 1)
            list.add(simpleDateFormat.format(Date(now.timeInMillis)))
        }
        return list
    }

    fun toDate(str: String): Date? {
        var newDate:Date? =null
        val simpleDateFormat = SimpleDateFormat("dd_MMMM_yyyy")

        try
        {
              // Any parse failure is swallowed, so callers get null rather than an exception.
              newDate= simpleDateFormat.parse(str)
        }

        catch (e: Exception) {
        }
        return newDate
    }
}
