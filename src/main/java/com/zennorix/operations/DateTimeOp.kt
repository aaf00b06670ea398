/*
 * Converts between Date objects, calendar fields and formatted strings, and compares dates by
 * calendar day. Each format or parse call builds its own SimpleDateFormat with Locale.ENGLISH, so
 * month, weekday and AM/PM names stay English and no formatter instance is shared. A null TimeZone
 * leaves the formatter or calendar in the default zone. Format and parse failures are logged
 * through Logcat and returned as null. Day-level helpers work in the default zone by zeroing the
 * time fields or by comparing yyyy-MM-dd text.
 */
package com.zennorix.operations

import android.text.format.DateUtils
import com.zennorix.Logcat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateTimeOp {

    const val FORMAT_DATE_WEEK = "EEE, dd-MM-yyyy"
    const val FORMAT_WEEK_DAY_MONTH = "EEE, dd MMM"
    const val FORMAT_WEEK_DAY_MONTH_TIME = "EEE, dd MMMM, hh:mm a"
    const val FORMAT_WEEK_DAY_MONTH_HOUR_MIN = "EEE, dd/MM hh:mm a"
    const val FORMAT_DATE_ENG = "dd MMM yyyy" // 10 Mar 2019
    const val FORMAT_DATE_FULL_ENG = "dd MMMM yyyy" // 10 March 2019

    const val FORMAT_DATE = "yyyy-MM-dd" // 2019-03-19

    /**
     * The pattern carries no zone or offset, so its text is read and written in whatever zone the
     * formatter uses.
     */
    const val FORMAT_DATE_TIME_STANDARD = "yyyy-MM-dd'T'HH:mm:ss"
    const val FORMAT_DATE_TIME_DISPLAY = "yyyy-MM-dd hh:mm a" // 2019-03-19 11:59 AM
    const val FORMAT_DATE_TIME_DISPLAY_ENG = "dd MMM yyyy hh:mm a" // 19 Mar 2019 11:59 AM

    const val FORMAT_TIME = "hh:mm a"

    const val AM = "AM"
    const val PM = "PM"

    @JvmStatic
    fun getHourString(hour: Int): String {
        return if (hour == 0) "12AM"
        else if (hour == 12) "12PM"
        else if (hour < 12) String.format("%d%s", hour, AM)
        else String.format("%d%s", hour - 12, PM)
    }

    @JvmStatic
    fun getHourMinString(hour: Int, minute: Int): String {
        return if (hour == 0) String.format("%d:%02d%s", 12, minute, AM)
        else if (hour == 12) String.format("%d:%02d%s", 12, minute, PM)
        else if (hour < 12) String.format("%d:%02d%s", hour, minute, AM)
        else String.format("%d:%02d%s", hour - 12, minute, PM)
    }

    @JvmStatic
    @JvmOverloads
    fun getString(date: Date, format: String = FORMAT_DATE_TIME_STANDARD, timeZone: TimeZone? = null): String? {
        if (ifEmptyLog(format)) {
            return null
        }

        var res: String? = null
        val daf = SimpleDateFormat(format, Locale.ENGLISH)
        timeZone?.run { daf.timeZone = this }

        try {
            // Exceptions thrown by format() are logged and leave res null.
            res = daf.format(date)
        } catch (exFormat: Exception) {
            Logcat.e(exFormat, Logcat.StackTracesLoggingLevel.USEFUL_ONLY)
        }

        return res
    }

    @JvmStatic
    fun getString(date: Date, timeZone: TimeZone): String? {
        return getString(date, FORMAT_DATE_TIME_STANDARD, timeZone)
    }

    @JvmOverloads
    @JvmStatic
    fun getDate(dateStr: String, format: String = FORMAT_DATE_TIME_STANDARD, timeZone: TimeZone? = null): Date? {
        if (ifEmptyLog(format, dateStr)) {
            return null
        }
        val daf = SimpleDateFormat(format, Locale.ENGLISH)
        timeZone?.run { daf.timeZone = this }
        var date: Date? = null
        try {
            // SimpleDateFormat is lenient by default and reads from the start of the text,
            // ignoring trailing characters. So "2019-03-19T10:00:00Z" parses with the standard
            // format and the "Z" is dropped. A ParseException is logged and null is returned.
            date = daf.parse(dateStr)
        } catch (pe: ParseException) {
            Logcat.e(pe)
        }

        return date
    }

    @JvmStatic
    @JvmOverloads
    fun getDate(year: Int, month: Int, day: Int, hour: Int = 0, min: Int = 0, second: Int = 0, milliSecond: Int = 0, timeZone: TimeZone? = null): Date {
        // The calendar starts at the current moment, but every field is then overwritten. The zone
        // is set first, so the fields count as wall-clock values in that zone. MONTH is
        // zero-based: getDate(2019, 2, 10) gives 10 March 2019 00:00:00.000.
        val cal = Calendar.getInstance()
        if(timeZone != null) {
            cal.timeZone = timeZone
        }
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, day)
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, min)
        cal.set(Calendar.SECOND, second)
        cal.set(Calendar.MILLISECOND, milliSecond)
        return cal.time
    }

    @JvmStatic
    fun getDate(year: Int, month: Int, day: Int, timeZone: TimeZone): Date {
        return getDate(year, month, day, 0, 0, 0, 0, timeZone)
    }

    @JvmStatic
    fun getDate(year: Int, month: Int, day: Int, hour: Int, min: Int, timeZone: TimeZone): Date {
        return getDate(year, month, day, hour, min, 0, 0, timeZone)
    }

    /**
     * Parses [dateStr] with [formatGivenStr] and formats the result with [formatResultStr].
     */
    @JvmStatic
    @JvmOverloads
    fun getString(
        dateStr: String, formatGivenStr: String, formatResultStr: String,
        timeZoneGiven: TimeZone? = null,
        timeZoneResult: TimeZone? = null
    ): String? {
        if (ifEmptyLog(formatGivenStr, dateStr)) {
            return null
        }

        var res: String? = null
        // Two formatters let the input and output use different zones. Only the given format and
        // dateStr are checked. For example, ("2019-03-19", FORMAT_DATE, FORMAT_DATE_ENG) gives "19
        // Mar 2019".
        val daf = SimpleDateFormat(formatResultStr, Locale.ENGLISH)
        val dafFrom = SimpleDateFormat(formatGivenStr, Locale.ENGLISH)
        timeZoneResult?.run { daf.timeZone = this }
        timeZoneGiven?.run { dafFrom.timeZone = this }
        var date: Date?
        try {
            date = dafFrom.parse(dateStr)
            if (date != null) {
                res = daf.format(date)
            }
        } catch (t: Throwable) {
            Logcat.e(t, Logcat.StackTracesLoggingLevel.USEFUL_ONLY)
        }

        return res
    }

    @JvmStatic
    fun getString(dateStr: String, format: String): String? {
        // Reformats into the standard pattern: "2019-03-19" with FORMAT_DATE gives
        // "2019-03-19T00:00:00".
        return getString(dateStr, format, FORMAT_DATE_TIME_STANDARD, null, null)
    }

    @JvmStatic
    fun getString(
        dateStr: String,
        format: String,
        timeZoneGivenStr: TimeZone,
        timeZoneResultStr: TimeZone
    ): String? {
        return getString(dateStr, format, FORMAT_DATE_TIME_STANDARD, timeZoneGiven = timeZoneGivenStr, timeZoneResult = timeZoneResultStr)
    }

    @JvmStatic
    fun getString(
        year: Int,
        month: Int,
        day: Int,
        format: String
    ): String? {
        if (ifEmptyLog(format)) {
            return null
        }

        val cal = Calendar.getInstance()
        try {
            // set(year, month, day) replaces only the date. The hour, minute, second and
            // millisecond keep the current time, and month is zero-based.
            cal.set(year, month, day)
        } catch (t: Throwable) {
            Logcat.e(t, Logcat.StackTracesLoggingLevel.USEFUL_ONLY)
            return null
        }

        return getString(cal.time, format)
    }

    @JvmStatic
    fun getString(
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        min: Int,
        format: String
    ): String? {
        if (ifEmptyLog(format)) {
            return null
        }

        val cal = Calendar.getInstance()
        try {
            // Seconds and milliseconds keep the values of the current moment.
            cal.set(year, month, day, hour, min)
        } catch (t: Throwable) {
            Logcat.e(t, Logcat.StackTracesLoggingLevel.USEFUL_ONLY)
            return null
        }

        return getString(cal.time, format)
    }

    @JvmStatic
    fun getDate(dateStr: String, timeZone: TimeZone): Date? {
        return getDate(dateStr, FORMAT_DATE_TIME_STANDARD, timeZone)
    }

    @JvmStatic
    val now: String?
            get() = getStringNow(FORMAT_DATE_TIME_STANDARD, null)

    @JvmStatic
    fun getStringNow(
        format: String,
        timeZone: TimeZone?
    ): String? {
        if (ifEmptyLog(format)) {
            return null
        }

        var res: String? = null
        val daf = SimpleDateFormat(format, Locale.ENGLISH)
        timeZone?.run { daf.timeZone = this }
        val nowTs = System.currentTimeMillis()

        try {
            res = daf.format(Date(nowTs))
        } catch (exFormat: Exception) {
            Logcat.e(exFormat, Logcat.StackTracesLoggingLevel.USEFUL_ONLY)
            return null
        }

        return res
    }

    @JvmStatic
    val today: Date
        get() {
            // Yields midnight at the start of the current day in the default zone.
            with(Calendar.getInstance()) {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                return time
            }
        }

    @JvmStatic val currentMonth: Date get() = getMonth(Calendar.getInstance())

    @JvmStatic
    fun getMonth(date: Date): Date {
        // A fresh calendar is used, so the caller's Date is not changed. The private getMonth
        // mutates whatever calendar it is given.
        with(Calendar.getInstance()) {
            time = date
            return getMonth(this)
        }
    }

    /**
     * A future day is one that is not before now and is not today, so any moment later today gives
     * false. isPastDay mirrors this for earlier days.
     */
    @JvmStatic fun isFutureDay(date: Date)    = !date.before(Date()) && !DateUtils.isToday(date.time)
    @JvmStatic fun isPastDay(date: Date)      = !date.after(Date()) && !DateUtils.isToday(date.time)
    @JvmStatic fun isToday(date: Date)        = DateUtils.isToday(date.time)

    @JvmStatic
    fun isSameDay(date0: Date, date1: Date): Boolean {
        // Compares yyyy-MM-dd text in the default zone, so 23:59 and 00:01 on the next day give
        // false.
        val sdf = SimpleDateFormat(FORMAT_DATE, Locale.ENGLISH)
        try {
            return sdf.format(date1) == sdf.format(date0)
        } catch (e: Exception) {
            Logcat.e(e, Logcat.StackTracesLoggingLevel.USEFUL_ONLY)
        }
        return false
    }

    /**
     * Both bounds are exclusive.
     */
    @JvmStatic fun isBetween(date: Date, dateStart: Date, dateEnd: Date) = date.after(dateStart) && date.before(dateEnd)

    @JvmStatic
    fun isWithinDays(date: Date, dateStart: Date, dateEnd: Date) =
        isSameDay(date, dateStart) || isSameDay(date, dateEnd) || isBetween(date, dateStart, dateEnd)

    @JvmStatic
    fun getExactDate(date: Date): Date? {
        return with (Calendar.getInstance()) {
            time = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            time
        }
    }

    @JvmStatic
    private fun getMonth(calendar: Calendar): Date {
        // The passed calendar is mutated to the first day of its month at midnight.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    val TIMEZONE_UTC: TimeZone = TimeZone.getTimeZone("UTC")
}
