/*
 * Converts Dates and epoch milliseconds through Joda DateTime and formats them with a caller-given
 * pattern; formatDateTime only delegates to formatDate with a fixed pattern.
 */
package com.brilatia.arya.utils.progress

import org.joda.time.DateTime
import java.util.Date

object DateUtils {

    /**
     * 日期转字符串
     */
    fun formatDate(data: Date, formatType: String): String {
        // Joda builds the DateTime in the default time zone, so the formatted text depends on the
        // device zone.
        val dateTime = DateTime(data)
        return dateTime.toString(formatType)
    }

    fun formatTimeMillis(currentTime: Long, formatType: String): String {
        return DateTime(currentTime).toString(formatType)
    }

    /**
     * 当前毫秒数转日期
     */
    fun toDate(currentTime: Long): Date {
        return DateTime(currentTime).toDate();
    }

    /**
     * 无参日期转字符串,默认格式yyyy-MM-dd HH:mm:ss
     */
    fun formatDateTime(data: Date): String {
        return formatDate(data, "yyyy-MM-dd HH:mm:ss")
    }
}
