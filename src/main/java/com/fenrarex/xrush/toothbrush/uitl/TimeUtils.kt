/*
 * Builds the zero-padded string lists that date and time pickers show, and answers calendar
 * questions about the current moment. getItemList picks one of five fixed lists by type code.
 * createdDay(year, month) instead trims the day list to the real length of that month. The getters
 * read a fresh Calendar on each call, except MAX_YEAR, which is fixed when the object is first
 * used.
 */
package com.fenrarex.xrush.toothbrush.uitl

import android.icu.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtils {
    private const val TYPE_YEAR = 1
    private const val TYPE_MONTH = 2
    private const val TYPE_DAY = 3
    private const val TYPE_HOUR = 4
    private const val TYPE_MINUTE = 5

    /**
     * Read once when the object initialises, so a process still running past New Year keeps
     * offering only the old year as its last entry.
     */
    private val MAX_YEAR = Calendar.getInstance().get(Calendar.YEAR)
    private const val MIN_YEAR = 2000

    /**
     * Callers pass the raw codes 1 to 5, because the TYPE constants are private; any other value
     * throws IllegalArgumentException.
     */
    fun getItemList(type: Int): List<String>{
        return when(type){
            TYPE_YEAR -> createdYear()
            TYPE_MONTH -> createdMonth()
            TYPE_DAY -> createdDay()
            TYPE_HOUR -> createdHour()
            TYPE_MINUTE -> createdMniter()
            else -> throw IllegalArgumentException("type is illegal")
        }
    }

    /**
     * 初始化年份
     */
    private fun createdYear() = mutableListOf<String>().apply {
        // Both ends are included, so a current year of 2024 yields 25 entries, from "2000" to
        // "2024".
        for (i in MIN_YEAR..MAX_YEAR) {
            add(i.toString())
        }
    }

    /**
     * 初始化月份
     */
    private fun createdMonth() = mutableListOf<String>().apply {
        for (i in 1..12) {
            // "%02d" pads to two digits, so 3 becomes "03", matching the labels in the other
            // lists.
            add(String.format("%02d", i))
        }
    }

    /**
     * 初始化日期
     */
    private fun createdDay() = mutableListOf<String>().apply {
        for (i in 1..31) {
            add(String.format("%02d", i))
        }
    }

    /**
     * @param year 年
     * @param month 月
     * @return 指定年份。月份的日期
     */
    fun createdDay(year: Int, month: Int) = mutableListOf<String>().apply {
        // For example, year 2024 and month 2 give 29 entries, year 1900 and month 2 give 28, and
        // month 4 gives 30.
        val day = when {
            isLeapMonth(month) -> {
                31
            }
            month == 2 -> {
                if (isLeapYear(year)) {
                    29
                } else {
                    28
                }
            }
            else -> {
                30
            }
        }
        for (i in 1..day) {
            add(String.format("%02d", i))
        }
    }

    /**
     * 初始化小时
     */
    private fun createdHour() = mutableListOf<String>().apply {
        for (i in 0..23) {
            add(String.format("%02d", i))
        }
    }

    /**
     * 初始化分钟
     */
    private fun createdMniter() = mutableListOf<String>().apply {
        for (i in 0..59) {
            add(String.format("%02d", i))
        }
    }

    /**
     * 判断是否为闰年
     * @return true为闰年
     */
    private fun isLeapYear(i: Int): Boolean {
        // && binds tighter than ||, so 1900 is excluded (divisible by 100), while 2000 is included
        // by the 400 rule.
        return i % 4 == 0 && i % 100 != 0 || i % 400 == 0
    }

    /**
     * 获取当前月份，从1月开始
     */
    fun getMonth(): Int {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = Date()
        // Calendar.MONTH counts from 0, so January reads 0 and the result is shifted to 1-based.
        return calendar.get(Calendar.MONTH) + 1
    }

    /**
     * 获取当月最后一天
     */
    fun getCurrentMonthDay(): Int {
        val calendar = Calendar.getInstance()
        calendar[Calendar.DAY_OF_MONTH] = 1
        // roll wraps within DAY_OF_MONTH without changing the month, so stepping back from day 1
        // lands on the month's last day, for example 29 in February 2024.
        calendar.roll(Calendar.DAY_OF_MONTH, -1)
        return calendar[Calendar.DAY_OF_MONTH]
    }

    /**
     * 返回当前月份第几天
     */
    fun getDay(): Int {
        var calendar: Calendar = Calendar.getInstance()
        return calendar.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * 判断当前月第一天是星期几
     */
    fun isWhichDay(): Int {
        var calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        if (calendar.get(Calendar.DAY_OF_WEEK) - 1 == 7) {
            return 0
        }
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so this returns 0 for Sunday up to 6 for
        // Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1
    }

    /**
     * 获取当前时间
     */
    fun getCurrentTime(k: String): String {
        var sdf = SimpleDateFormat()
        var date = Date()
        // The pattern follows SimpleDateFormat syntax, so "yyyy-MM-dd" gives the current date in
        // that shape.
        sdf.applyPattern(k)
        return sdf.format(date)
    }

    /**
     * 获取当前年份
     */
    fun getYear(): Int {
        return Calendar.getInstance().get(Calendar.YEAR)
    }

    /**
     * 判断是否为大月（31天的月）
     * @return true为大月
     */
    private fun isLeapMonth(i: Int): Boolean {
        return i == 1 || i == 3 || i == 5 || i == 7 || i == 8 || i == 10 || i == 12
    }

    fun chineseToEnglishMonth(m: Int): String {
        return when (m) {
            1 -> "Jan"
            2 -> "Feb"
            3 -> "Mar"
            4 -> "Apr"
            // Calendar month constants start at 0, so MAY + 1 is 5; input is 1-based, and 0 or
            // anything above 12 returns "".
            Calendar.MAY + 1 -> "May"
            Calendar.JUNE + 1 -> "Jun"
            Calendar.JULY + 1 -> "Jul"
            Calendar.AUGUST + 1 -> "Aug"
            Calendar.SEPTEMBER + 1 -> "Sept"
            Calendar.OCTOBER + 1 -> "Oct"
            Calendar.NOVEMBER + 1 -> "Nov"
            Calendar.DECEMBER + 1 -> "Dec"
            else -> ""
        }
    }
}
