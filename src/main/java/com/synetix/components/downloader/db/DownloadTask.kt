/*
 * Models one download both as a Room row keyed by id and as a Parcelable, so the same object can
 * be stored through the DAO and carried inside Intents or Bundles. writeToParcel and
 * DownloadTaskCreator must keep their fields in the same order and with matching types, because a
 * Parcel is read back purely by position. The nested Builder fills in a default task through
 * chained setters and hands it out from build.
 */
package com.synetix.components.downloader.db

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.synetix.components.downloader.db.enums.DownloadTaskStatus
import java.util.Date

@Entity
class DownloadTask(
    @PrimaryKey
    var id: String,
    var url: String,
    var absolutePath: String,
    var downloadTaskStatus: DownloadTaskStatus,
    var extras: Extras?,
    var date: Date,
    var downloadedSize: Long,
    var totalSize: Long,
    var resumable: Boolean,
    var notificationTitle: String,
    var taskSpeed: String,
    var showNotification: Boolean,
    var headers: Extras?,
    var notificationIntent: Intent?,
    var notificationId: Int,
    var tempFileName: String,
) : Parcelable {
    /**
     * The starting point for Builder: empty strings, status Waiting, the current time as date,
     * zero sizes and notification id, and resumable and showNotification set to true.
     */
    constructor() : this("",
        "",
        "",
        DownloadTaskStatus.Waiting,
        null,
        Date(),
        0,
        0,
        true,
        "",
        "",
        true,
        null,
        null,
        0,
        ""
    )

    /**
     * The names of the _current_offset and _total_length columns, as UpdateManager2 reads them.
     */
    val currentOffset: Long
        get() = downloadedSize
    val totalLength: Long
        get() = totalSize

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(url)
        parcel.writeString(absolutePath)
        // The status travels as its enum name and comes back through valueOf, so renaming a
        // constant breaks tasks that were parceled under the old name.
        parcel.writeString(downloadTaskStatus.name)
        // writeParcelable writes a marker for null, which lets the nullable extras, headers and
        // notificationIntent round-trip as null.
        parcel.writeParcelable(extras, flags)
        parcel.writeSerializable(date)
        parcel.writeLong(downloadedSize)
        parcel.writeLong(totalSize)
        // Booleans are sent as 1 or 0 and are read back with any nonzero value meaning true.
        parcel.writeInt(if (resumable) 1 else 0)
        parcel.writeString(notificationTitle)
        parcel.writeString(taskSpeed)
        parcel.writeInt(if (showNotification) 1 else 0)
        parcel.writeParcelable(headers, flags)
        parcel.writeParcelable(notificationIntent, flags)
        parcel.writeInt(notificationId)
        parcel.writeString(tempFileName)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for the creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadTask> = DownloadTaskCreator()
    }

    class DownloadTaskCreator : Parcelable.Creator<DownloadTask> {
        /**
         * Reads the values in exactly the order writeToParcel wrote them. Each string is asserted
         * non-null, and readParcelable resolves classes through this class's loader.
         */
        override fun createFromParcel(`in`: Parcel) =
            DownloadTask(`in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                DownloadTaskStatus.valueOf(`in`.readString()!!),
                `in`.readParcelable(DownloadTask::class.java.classLoader),
                `in`.readSerializable() as Date,
                `in`.readLong(),
                `in`.readLong(),
                `in`.readInt() != 0,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readInt() != 0,
                `in`.readParcelable(DownloadTask::class.java.classLoader),
                `in`.readParcelable(DownloadTask::class.java.classLoader),
                `in`.readInt(),
                `in`.readString()!!)

        override fun newArray(size: Int): Array<DownloadTask?> {
            return arrayOfNulls(size)
        }
    }

    class Builder {
        /**
         * The task is created on first access, and every build call returns that same instance, so
         * building twice from one Builder yields one shared task that is still mutable.
         */
        private val task: DownloadTask by lazy {
            DownloadTask().apply {
                resumable = true
                showNotification = true
            }
        }

        fun url(url: String): Builder {
            task.url = url
            return this
        }

        fun extras(extras: Extras): Builder {
            task.extras = extras
            return this
        }

        /**
         * The name goes into tempFileName. The Builder sets no id or absolutePath, so both keep
         * the empty defaults.
         */
        fun fileName(fileName: String): Builder {
            task.tempFileName = fileName
            return this
        }

        fun resumable(resumable: Boolean): Builder {
            task.resumable = resumable
            return this
        }

        fun notificationTitle(notificationTitle: String): Builder {
            task.notificationTitle = notificationTitle
            return this
        }

        fun showNotification(showNotification: Boolean): Builder {
            task.showNotification = showNotification
            return this
        }

        fun headers(headers: Extras): Builder {
            task.headers = headers
            return this
        }

        fun notificationIntent(notificationIntent: Intent): Builder {
            task.notificationIntent = notificationIntent
            return this
        }

        fun build(): DownloadTask {
            return task
        }
    }
}
