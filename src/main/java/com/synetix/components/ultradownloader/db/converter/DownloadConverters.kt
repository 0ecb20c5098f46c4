/*
 * Converts between stored primitive or string values and the download model's types, in pairs that
 * undo each other: status to and from an int, Date to and from epoch milliseconds, Intent to and
 * from its URI string, Extras and TaskRecord to and from JSON, and Boolean to an inverted int.
 * Null or empty strings become null objects, while a null status id becomes Waiting.
 */
package com.synetix.components.ultradownloader.db.converter

import android.content.Intent
import com.synetix.components.ultradownloader.db.Extras
import com.synetix.components.ultradownloader.db.TaskRecord
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import org.json.JSONObject
import java.util.Date

class DownloadConverters  {

    fun parseExtras(value: String?): Extras? {
        if (value.isNullOrEmpty()) return null
        
        val json = value
        val map = mutableMapOf<String, String>()
        
        try {
            val jsonObject = JSONObject(json)
            for (key in jsonObject.keys()) {
                // Every value is stored through toString, so {"a":1,"b":{"c":2}} gives a="1" and
                // b="{"c":2}".
                map[key] = jsonObject.get(key).toString()
            }
        } catch (e: Exception) {
            // Parsing errors leave the map with the entries read so far
        }
        return Extras(map)
    }

    fun extrasToJson(extras: Extras?): String? {
        return extras?.toJSONString()
    }

    fun toDownloadTaskStatus(id: Int?): DownloadTaskStatus {
        // Indexes values() by position, which matches typeId as declared: 5 gives Success, whose
        // typeId is 5 again.
        return id?.let { DownloadTaskStatus.values()[it] } ?: DownloadTaskStatus.Waiting
    }

    fun statusToInt(status: DownloadTaskStatus): Int {
        return status.typeId
    }

    fun longToDate(value: Long): Date {
        return try {
            Date(value)
        } catch (e: Exception) {
            Date()
        }
    }

    fun dateToLong(date: Date): Long {
        return date.time
    }

    fun parseIntent(value: String?): Intent? {
        return try {
            if (value.isNullOrEmpty()) null else Intent.getIntent(value)
        } catch (e: Exception) {
            null
        }
    }

    fun intentToString(intent: Intent?): String? {
        return intent?.let {
            try {
                it.toURI()
            } catch (e: Exception) {
                null
            }
        }
    }

    fun parseTaskRecord(value: String?): TaskRecord? {
        return if (value.isNullOrEmpty()) null else TaskRecord.fromJson(value)
    }

    fun taskRecordToJson(record: TaskRecord?): String? {
        return record?.toJson()
    }
    
    // Stored inverted: false is 1, true is 0
    fun booleanToInt(value: Boolean): Int {
        return if (value) 0 else 1
    }

    /**
     * Reads the inverted flag back: isZero(booleanToInt(true)) is true and
     * isZero(booleanToInt(false)) is false.
     */
    fun isZero(value: Int): Boolean {
        return value == 0
    }

}
