/*
 * Turns timestamps and date strings into short Chinese display labels relative to today, plus a
 * few fixed-pattern helpers. formatLong and formatStr build a Date and pass it to formatTime,
 * which picks a pattern by comparing year, month and day with now through the Calendar getters.
 * The SimpleDateFormat instances are object-level state shared by every caller.
 */
package com.valvaren.leader.utils

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtil {
  private val dateFormatMMddHHmm: DateFormat = SimpleDateFormat("MM月dd日 HH:mm")
  private val dateFormatHHmm: DateFormat = SimpleDateFormat("HH:mm")
  private val dateyyyyMMdd: DateFormat = SimpleDateFormat("yyyy年MM月dd日")
  private val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")
  private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

  private const val ONE_MINUTE = (60 * 1000).toLong()
  private const val ONE_HOUR = 60 * ONE_MINUTE
  private const val ONE_DAY = 24 * ONE_HOUR
  private const val ONE_WEEK = 7 * ONE_DAY

  private val ONE_MINUTE_AGO = "分钟前"
  private val ONE_HOUR_AGO = "小时前"
  private val ONE_DAY_AGO = "天前"
  private val ONE_MONTH_AGO = "个月前"

  /**
   * 时间戳转换成字符串（13位为毫秒，否则按秒处理）
   */
  fun formatLong(time: Long?): String? {
    var date: String? = null
    if (time == null)
      return date
    try {
      // Decides the unit by digit count: 1600000000000 (13 digits) is read as milliseconds, while
      // 1600000000 (10 digits) is multiplied by 1000.
      if (time.toString().length == 13) {
        date = formatTime(Date(time!!))
      } else {
        date = formatTime(Date(time!! * 1000))
      }
    } catch (e: ParseException) {
      e.printStackTrace()
    }

    return date
  }

  /**
   * 时间字符串格式化，16位的字符串补齐秒后再解析
   */
  fun formatStr(time: String?): String? {
    try {
      // Null or empty input gives an empty string, whereas an unparseable string prints its stack
      // trace and gives null.
      if (time.isNullOrEmpty())
        return ""

      // A 16-character value such as "2020-01-02 03:04" lacks seconds, so ":00" is appended to
      // match the full pattern.
      if (time!!.length == 16) {
        if (time!!.length > 16)
          return formatTime(format.parse(time))
        return formatTime(format.parse(time + ":00"))
      }

      return formatTime(format.parse(time))
    } catch (e: ParseException) {
      e.printStackTrace()
    }
    return null
  }

  /**
   * Checks run from most to least recent: today gives HH:mm, the same year and month give 昨天 or
   * MM月dd日 HH:mm, the same year gives MM月dd日 HH:mm, and any other year gives yyyy年MM月dd日 without
   * time.
   */
  private fun formatTime(date: Date): String {
    if (isToday(date))
      return dateFormatHHmm.format(date)
    var curYear = getYear(Date())
    var nowYear = getYear(date)
    var curMonth = getMonth(Date())
    var nowMonth = getMonth(date)
    var curDay = getDay(Date())
    var nowDay = getDay(date)
    return if (curYear == nowYear) {
      if (curMonth == nowMonth) {
        // In the same month, a date exactly one day earlier gives "昨天HH:mm". With today the 15th, the
        // 14th gives "昨天", and the 13th gives "MM月dd日 HH:mm".
        if (curDay - nowDay != 1) {
          dateFormatMMddHHmm.format(date)
        } else {
          "昨天" + dateFormatHHmm.format(date)
        }
      } else {
        dateFormatMMddHHmm.format(date)
      }
    } else {
      dateyyyyMMdd.format(date)
    }
  }

  /**
   * Compares the yyyy-MM-dd strings of date and now in the default time zone, so the time of day
   * is ignored.
   */
  private fun isToday(date: Date): Boolean {
    val curDate = SimpleDateFormat("yyyy-MM-dd")
    return curDate.format(date).toString() == curDate.format(Date()).toString()
  }

  private fun toSeconds(date: Long): Long {
    return date / 1000L
  }

  private fun toMinutes(date: Long): Long {
    return toSeconds(date) / 60L
  }

  private fun toHours(date: Long): Long {
    return toMinutes(date) / 60L
  }

  private fun toDays(date: Long): Long {
    return toHours(date) / 24L
  }

  /**
   * Months are counted as 30 days with integer division, so 89 days gives 2.
   */
  private fun toMonths(date: Long): Long {
    return toDays(date) / 30L
  }

  private fun getYear(date: Date): Int {
    val c: Calendar = Calendar.getInstance()
    c.time = date
    val year: Int = c.get(Calendar.YEAR) // 获取年

    return year
  }

  private fun getMonth(date: Date): Int {
    val c: Calendar = Calendar.getInstance()
    c.time = date
    val month: Int = c.get(Calendar.MONTH) + 1 // 获取月份，0表示1月份

    return month
  }

  private fun getDay(date: Date): Int {
    val c: Calendar = Calendar.getInstance()
    c.time = date
    val day: Int = c.get(Calendar.DAY_OF_MONTH) // 获取日

    return day
  }

  fun subToMin(time: String?): String {
    if (time.isNullOrEmpty())
      return ""

    // A 19-character value loses its seconds, e.g. "2020-01-02 03:04:05" becomes "2020-01-02
    // 03:04"; any other length is returned unchanged.
    if (time!!.length == 19) {
      return time!!.substring(0, 16)
    } else {
      return time!!
    }
  }

  @Throws(ParseException::class)
  fun subMMdd(time: String?): String {
    if (time.isNullOrEmpty())
      return ""

    // A plain date becomes 今天 when it is today; otherwise substring(5) drops the four-digit year
    // and 年 to leave MM月dd日.
    if (time!!.length == "yyyy-MM-dd".length) {
      val date = dateFormat.parse(time)
      if (isToday(date))
        return "今天"
      val str = dateyyyyMMdd.format(dateFormat.parse(time))
      return str.substring(5)
    } else if (time!!.length > "yyyy-MM-dd".length) {
      val str = format.format(format.parse(time))
      return str.substring(5, 10)
    }

    return time!!
  }

  fun getyyyyMMdd(): String {
    return dateFormat.format(Date())
  }

  fun formatDateStr1(time: Long): String {
    // Month and day are not zero-padded, so March 5 gives "3.5".
    return getMonth(Date(time)).toString() + "." + getDay(Date(time))
  }

  fun formatDateStr2(time: Long): String {
    return getMonth(Date(time)).toString() + "." + getDay(Date(time)) + " " + dateFormatHHmm.format(Date(time))
  }
}
