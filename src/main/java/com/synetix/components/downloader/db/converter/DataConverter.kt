/*
 * Converts between stored column values and their in-memory forms: extras as JSON text, task
 * status as an int, dates as epoch millis, intents as URI strings and booleans as inverted ints.
 * The conversions are paired with inverses and share no state.
 */
package com.synetix.components.downloader.db.converter

import android.content.Intent
import com.synetix.components.downloader.db.Extras
import com.synetix.components.downloader.db.enums.DownloadTaskStatus
import org.json.JSONObject
import java.util.Date

class DataConverter {
    /**
     * Null or empty text gives null, while malformed JSON is swallowed and yields Extras holding
     * whatever keys were read before the failure, possibly none.
     */
    fun parseExtras(str: String?): Extras? {
        return if (str.isNullOrEmpty()) null else {
            val exts = mutableMapOf<String, String>()
            try {
                val json = JSONObject(str)
                val keys: Iterator<String> = json.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Every value is flattened with toString, so a number 5 becomes "5" and a
                    // nested object becomes its JSON text.
                    val value = json[key].toString()
                    exts[key] = value
                }
            } catch (e: Exception) {
            }
            Extras(exts)
        }
    }

    fun extrasToJson(extras: Extras?): String? {
        return extras?.toJSONString()
    }

    fun toTaskStatus(integer: Int?): DownloadTaskStatus {
        return if (integer == null) {
            DownloadTaskStatus.Waiting
        } else {
            // Indexes by declaration order, so an Int outside 0 until values().size throws.
            DownloadTaskStatus.values()[integer]
        }
    }

    fun statusToInt(entityProperty: DownloadTaskStatus): Int {
        return entityProperty.typeId
    }

    fun toDate(value: Long): Date {
        return try {
            Date(value)
        } catch (e: Exception) {
            Date()
        }
    }


    fun dateToMillis(entityProperty: Date): Long {
        return entityProperty.time
    }

    fun parseIntent(str: String?): Intent? {
        return try {
            if (str.isNullOrEmpty()) null else Intent.getIntent(str)
        } catch (e: Exception) {
            null
        }
    }

    fun intentToUri(intent: Intent?): String? {
        return try {
            intent?.toURI()
        } catch (e: Exception) {
            null
        }
    }


    // Stored inverted: true becomes 0, false becomes 1.
    fun booleanToInt(value: Boolean): Int {
        return if (value) 0 else 1
    }

    /**
     * Reverses booleanToInt: a stored 0 reads back as true.
     */
    fun isZero(value: Int): Boolean {
        return value == 0
    }
}
