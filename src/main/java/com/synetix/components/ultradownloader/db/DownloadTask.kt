/*
 * Holds one download's state as a Parcelable with mutable fields, plus alias properties that read
 * and write the same backing fields under other names, so every alias of a value always stays in
 * step with its field. update copies every constructor field from another task; the broadcast copy
 * and a restarted task both rely on it. overwrite is neither copied by update nor parcelled, so it
 * lives only on the in-memory instance. Builder fills one fresh instance and returns that same
 * instance from build.
 */
package com.synetix.components.ultradownloader.db

import android.content.Intent
import android.os.Parcelable
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * One download, a row of DownloadTaskTable (see DownloadTaskDao_Impl for the columns). It travels
 * in the service intents and the status broadcasts. The id, path and notification id are filled
 * in by TorrentHelper.prepareDownloadTask.
 */
@Parcelize
class DownloadTask(
    var id: String = "",
    var absolutePath: String = "",
    var status: DownloadTaskStatus = DownloadTaskStatus.Waiting,
    var extras: Extras? = null,
    var createDate: Date = Date(),
    var currentOffset: Long = 0,
    var totalLength: Long = 0,
    var isShowNotification: Boolean = true,
    var notificationTitle: String = "",
    var headers: Extras? = null,
    var notificationIntent: Intent? = null,
    var notificationId: Int = 0,
    var fixedFileName: String = "",
    var assetJson: TaskRecord? = null,
    var torrentByte: ByteArray? = null,
    var speedStr: String = "",
    var speedSize: Long = 0,
) : Parcelable {

    /**
     * Set for one start that must begin from the first byte.
     */
    @IgnoredOnParcel
    var overwrite: Boolean = false

    /**
     * downloadedSize and downloadedBytes both read currentOffset, so setting downloadedSize
     * changes what downloadedBytes and currentOffset return.
     */
    var downloadedSize: Long
        get() = currentOffset
        set(value) {
            currentOffset = value
        }

    /**
     * Writes go straight to totalLength; totalBytes reads the same field.
     */
    var totalSize: Long
        get() = totalLength
        set(value) {
            totalLength = value
        }

    val downloadedBytes: Long
        get() = currentOffset

    val totalBytes: Long
        get() = totalLength

    /**
     * createdAt and createTime both return the same createDate instance, not a copy.
     */
    val createdAt: Date
        get() = createDate

    val createTime: Date
        get() = createDate

    val title: String
        get() = notificationTitle

    var fileName: String
        get() = fixedFileName
        set(value) {
            fixedFileName = value
        }

    var taskRecord: TaskRecord?
        get() = assetJson
        set(value) {
            assetJson = value
        }

    var torrentBytes: ByteArray?
        get() = torrentByte
        set(value) {
            torrentByte = value
        }

    /**
     * fileHash has no field of its own: reading or setting it reads or sets notificationId, so
     * both names always hold one value.
     */
    var fileHash: Int
        get() = notificationId
        set(value) {
            notificationId = value
        }

    val speedText: String
        get() = speedStr

    /**
     * What the task list shows while downloading: the current speed.
     */
    val progressText: String
        get() = speedStr

    fun getDownloadAsset(): TaskRecord? {
        return assetJson
    }

    fun getTorrentByteArray(): ByteArray? {
        return torrentByte
    }

    /**
     * overwrite is not carried by update or by the parcel, so a task read back from an intent or a
     * broadcast copy always reports false here.
     */
    fun isOverwrite(): Boolean {
        return overwrite
    }

    /**
     * A name given by the caller is kept as it is; other names are made unique in the folder.
     */
    fun isNameFixed(): Boolean {
        return fixedFileName.isNotEmpty()
    }

    /**
     * Copies all seventeen constructor fields; the Date, Intent, Extras, TaskRecord and byte array
     * are assigned by reference, so later changes inside those objects show in both tasks.
     */
    fun update(other: DownloadTask) {
        id = other.id
        absolutePath = other.absolutePath
        status = other.status
        extras = other.extras
        createDate = other.createDate
        currentOffset = other.currentOffset
        totalLength = other.totalLength
        isShowNotification = other.isShowNotification
        notificationTitle = other.notificationTitle
        headers = other.headers
        notificationIntent = other.notificationIntent
        notificationId = other.notificationId
        fixedFileName = other.fixedFileName
        assetJson = other.assetJson
        torrentByte = other.torrentByte
        speedStr = other.speedStr
        speedSize = other.speedSize
    }

    /**
     * build hands back the one task this Builder holds.
     */
    class Builder {
        /**
         * Created once per Builder, so calling build twice returns the same object, and setters
         * called after build still change it.
         */
        private val task = DownloadTask()

        /**
         * Stored as assetJson, which taskRecord and getDownloadAsset read back.
         */
        fun setDownloadInfo(taskRecord: TaskRecord): Builder {
            task.assetJson = taskRecord
            return this
        }

        fun setExtras(extras: Extras): Builder {
            task.extras = extras
            return this
        }

        fun setTitle(title: String): Builder {
            task.notificationTitle = title
            return this
        }

        fun setShowNotification(showNotification: Boolean): Builder {
            task.isShowNotification = showNotification
            return this
        }

        /**
         * A non-empty name here makes isNameFixed true.
         */
        fun setFileName(fileName: String): Builder {
            task.fixedFileName = fileName
            return this
        }

        fun setNotificationIntent(notificationIntent: Intent): Builder {
            task.notificationIntent = notificationIntent
            return this
        }

        fun build(): DownloadTask {
            return task
        }
    }
}
