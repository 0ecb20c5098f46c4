/*
 * Carries the fields of one update prompt between components as a Parcelable, with hand-written
 * value equality, hashing and a string form. writeToParcel and the Parcel constructor use one
 * fixed order: platform, packageName, version, message, updateType, the two flags as ints, then
 * downloadUrl, languageMsg, filePath and progress. A new field must take the same slot in both, or
 * every later field is read into the wrong property.
 */
package com.synetix.components.clientupdate

import android.os.Parcel
import android.os.Parcelable

/**
 * platform and packageName are non-null, and the Parcel constructor enforces this with !!, so a
 * parcel holding null in either slot throws on read.
 */
class UpdateInfo(
    val platform: String,
    val packageName: String,
    val version: String?,
    val message: String?,
    val updateType: String?,
    val forceUpdate: Boolean,
    val immediatelyUpdate: Boolean,
    val downloadUrl: String? = null,
    val languageMsg: String? = null,
    val filePath: String? = null,
    val progress: String? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UpdateInfo> {
            override fun createFromParcel(parcel: Parcel) = UpdateInfo(parcel)
            override fun newArray(size: Int) = arrayOfNulls<UpdateInfo>(size)
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; each flag is true for any nonzero int, so 1
     * gives true and 0 gives false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Nothing special such as a file descriptor is written, so no content flags are reported.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(platform)
            writeString(packageName)
            writeString(version)
            writeString(message)
            writeString(updateType)
            // The flags are stored as ints, written as 1 or 0.
            writeInt(if (forceUpdate) 1 else 0)
            writeInt(if (immediatelyUpdate) 1 else 0)
            writeString(downloadUrl)
            writeString(languageMsg)
            writeString(filePath)
            writeString(progress)
        }
    }

    /**
     * Requires the exact same class and then compares all eleven properties one by one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UpdateInfo

        if (platform != other.platform) return false
        if (packageName != other.packageName) return false
        if (version != other.version) return false
        if (message != other.message) return false
        if (updateType != other.updateType) return false
        if (forceUpdate != other.forceUpdate) return false
        if (immediatelyUpdate != other.immediatelyUpdate) return false
        if (downloadUrl != other.downloadUrl) return false
        if (languageMsg != other.languageMsg) return false
        if (filePath != other.filePath) return false
        if (progress != other.progress) return false

        return true
    }

    /**
     * Combines the same eleven properties as equals with a factor of 31, where a null string adds
     * 0 and each flag adds 1 or 0, so objects that are equal always get the same hash.
     */
    override fun hashCode(): Int {
        var result = platform.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + (version?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (updateType?.hashCode() ?: 0)
        result = 31 * result + (if (forceUpdate) 1 else 0)
        result = 31 * result + (if (immediatelyUpdate) 1 else 0)
        result = 31 * result + (downloadUrl?.hashCode() ?: 0)
        result = 31 * result + (languageMsg?.hashCode() ?: 0)
        result = 31 * result + (filePath?.hashCode() ?: 0)
        result = 31 * result + (progress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DataInfo(platform=$platform, packageName=$packageName, version=$version, msg=$message, updateType=$updateType, forceUpdate=$forceUpdate, immediatelyUpdate=$immediatelyUpdate, downloadUrl=$downloadUrl, languageMsg=$languageMsg, filePath=$filePath, progress=$progress)"
    }


}
