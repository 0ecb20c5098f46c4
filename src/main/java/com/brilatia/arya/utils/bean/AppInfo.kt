/*
 * Holds metadata about an app (version, SDK levels, sizes, install times, flags, file paths,
 * permissions and signatures) and carries it across Android Parcel boundaries. writeToParcel and
 * AppInfoCreator.createFromParcel must visit the fields in exactly the same order and with the
 * same types, since a Parcel stores values without names. Each of the four lists goes into the
 * Parcel as a count followed by that many strings. equals and hashCode both use every constructor
 * field. Because all fields are mutable, changing one while the instance sits in a hash set or
 * serves as a map key leaves it stored under its old hash.
 */
package com.brilatia.arya.utils.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * All defaults are empty strings, zero, empty lists or false, except debuggable, which defaults to
 * true.
 */
class AppInfo(
  var label: String = "",
  var packageName: String = "",
  var versionCode: Long = 0,
  var versionName: String = "",
  var minSdkVersion: String = "",
  var targetSdkVersion: String = "",
  var apkSize: Long = 0,
  var firstInstallTime: Long = 0,
  var lastUpdateTime: Long = 0,
  var systemApp: Boolean = false,
  var isEnabled: Boolean = false,
  var sourceDir: String = "",
  var splitSourceDirs: ArrayList<String> = ArrayList(),
  var debuggable: Boolean = true,
  var backupAllowed: Boolean = false,
  var xApkMainObbPath: String = "",
  var xApkMainObbAbsolutePath: String = "",
  var xApkPatchObbPath: String = "",
  var xApkPatchObbAbsolutePath: String = "",
  var cacheSize: Long = 0,
  var dataSize: Long = 0,
  var permissionsArrays: ArrayList<String> =ArrayList(),
  var apksFilePath: ArrayList<String> =ArrayList(),
  var splitApk: Boolean = false,
  var updated: Boolean = false,
  var signatureList: ArrayList<String> =ArrayList()
) : Parcelable {

  /**
   * Only three fields are printed, so two unequal instances can produce the same text.
   */
  override fun toString(): String {
    return "label=$label packageName=$packageName versionCode=$versionCode"
  }

  /**
   * Zero means no special contents such as file descriptors are flagged.
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * The identity check returns early for the same object. Otherwise every field must match, and
   * the lists compare element by element in order, so the same permissions in a different order
   * are not equal.
   */
  override fun equals(other: Any?): Boolean {
    return if (this === other) {
      true
    } else {
      other is AppInfo &&
              label == other.label &&
              packageName == other.packageName &&
              versionCode == other.versionCode &&
              versionName == other.versionName &&
              minSdkVersion == other.minSdkVersion &&
              targetSdkVersion == other.targetSdkVersion &&
              apkSize == other.apkSize &&
              firstInstallTime == other.firstInstallTime &&
              lastUpdateTime == other.lastUpdateTime &&
              systemApp == other.systemApp &&
              isEnabled == other.isEnabled &&
              sourceDir == other.sourceDir &&
              splitSourceDirs == other.splitSourceDirs &&
              debuggable == other.debuggable &&
              backupAllowed == other.backupAllowed &&
              xApkMainObbPath == other.xApkMainObbPath &&
              xApkMainObbAbsolutePath == other.xApkMainObbAbsolutePath &&
              xApkPatchObbPath == other.xApkPatchObbPath &&
              xApkPatchObbAbsolutePath == other.xApkPatchObbAbsolutePath &&
              cacheSize == other.cacheSize &&
              dataSize == other.dataSize &&
              permissionsArrays == other.permissionsArrays &&
              apksFilePath == other.apksFilePath &&
              splitApk == other.splitApk &&
              updated == other.updated &&
              signatureList == other.signatureList
    }
  }

  override fun hashCode(): Int {
    // Folds each field in with the usual 31 multiplier, and each boolean adds 1 or 0. With only
    // the first two fields the result would be 31 * label.hashCode() + packageName.hashCode(). Any
    // field added to equals must be added here too, or equal objects could hash differently.
    var result = label.hashCode()
    result = 31 * result + packageName.hashCode()
    result = 31 * result + versionCode.hashCode()
    result = 31 * result + versionName.hashCode()
    result = 31 * result + minSdkVersion.hashCode()
    result = 31 * result + targetSdkVersion.hashCode()
    result = 31 * result + apkSize.hashCode()
    result = 31 * result + firstInstallTime.hashCode()
    result = 31 * result + lastUpdateTime.hashCode()
    result = 31 * result + (if (systemApp) 1 else 0)
    result = 31 * result + (if (isEnabled) 1 else 0)
    result = 31 * result + sourceDir.hashCode()
    result = 31 * result + splitSourceDirs.hashCode()
    result = 31 * result + (if (debuggable) 1 else 0)
    result = 31 * result + (if (backupAllowed) 1 else 0)
    result = 31 * result + xApkMainObbPath.hashCode()
    result = 31 * result + xApkMainObbAbsolutePath.hashCode()
    result = 31 * result + xApkPatchObbPath.hashCode()
    result = 31 * result + xApkPatchObbAbsolutePath.hashCode()
    result = 31 * result + cacheSize.hashCode()
    result = 31 * result + dataSize.hashCode()
    result = 31 * result + permissionsArrays.hashCode()
    result = 31 * result + apksFilePath.hashCode()
    result = 31 * result + (if (splitApk) 1 else 0)
    result = 31 * result + (if (updated) 1 else 0)
    result = 31 * result + signatureList.hashCode()
    return result
  }

  /**
   * The flags argument is ignored. Booleans are written as ints (1 or 0) because they are read
   * back with readInt and compared against zero.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.apply {
      writeString(label)
      writeString(packageName)
      writeLong(versionCode)
      writeString(versionName)
      writeString(minSdkVersion)
      writeString(targetSdkVersion)
      writeLong(apkSize)
      writeLong(firstInstallTime)
      writeLong(lastUpdateTime)
      writeInt(if (systemApp) 1 else 0)
      writeInt(if (isEnabled) 1 else 0)
      writeString(sourceDir)
      // The size comes first so the reader knows how many strings follow. An empty list writes
      // just 0 and no strings.
      writeInt(splitSourceDirs.size)
      splitSourceDirs.forEach { writeString(it) }
      writeInt(if (debuggable) 1 else 0)
      writeInt(if (backupAllowed) 1 else 0)
      writeString(xApkMainObbPath)
      writeString(xApkMainObbAbsolutePath)
      writeString(xApkPatchObbPath)
      writeString(xApkPatchObbAbsolutePath)
      writeLong(cacheSize)
      writeLong(dataSize)
      writeInt(permissionsArrays.size)
      permissionsArrays.forEach { writeString(it) }
      writeInt(apksFilePath.size)
      apksFilePath.forEach { writeString(it) }
      writeInt(if (splitApk) 1 else 0)
      writeInt(if (updated) 1 else 0)
      writeInt(signatureList.size)
      signatureList.forEach { writeString(it) }
    }
  }
  /**
   * The framework uses this creator, through CREATOR, to rebuild instances and arrays from a
   * Parcel.
   */
  class AppInfoCreator : Parcelable.Creator<AppInfo> {
    /**
     * Each list is rebuilt by reading its count, pre-sizing an ArrayList to it, and then reading
     * that many strings. If the count is out of step with the writer, a negative value makes the
     * ArrayList constructor throw.
     */
    override fun createFromParcel(parcel: Parcel): AppInfo =
            parcel.run {
              // Kotlin evaluates named arguments in the order they are written at the call site,
              // so the order of these lines is the read order. It must match writeToParcel line
              // for line, and reordering them would shift every later value into the wrong field.
              AppInfo(
                      label = readString(),
                      packageName = readString(),
                      versionCode = readLong(),
                      versionName = readString(),
                      minSdkVersion = readString(),
                      targetSdkVersion = readString(),
                      apkSize = readLong(),
                      firstInstallTime = readLong(),
                      lastUpdateTime = readLong(),
                      systemApp = 0 != readInt(),
                      isEnabled = 0 != readInt(),
                      sourceDir = readString(),
                      splitSourceDirs = readInt().let { count -> ArrayList<String>(count).apply { repeat(count) { add(readString()) } } },
                      debuggable = 0 != readInt(),
                      backupAllowed = 0 != readInt(),
                      xApkMainObbPath = readString(),
                      xApkMainObbAbsolutePath = readString(),
                      xApkPatchObbPath = readString(),
                      xApkPatchObbAbsolutePath = readString(),
                      cacheSize = readLong(),
                      dataSize = readLong(),
                      permissionsArrays = readInt().let { count -> ArrayList<String>(count).apply { repeat(count) { add(readString()) } } },
                      apksFilePath = readInt().let { count -> ArrayList<String>(count).apply { repeat(count) { add(readString()) } } },
                      splitApk = 0 != readInt(),
                      updated = 0 != readInt(),
                      signatureList = readInt().let { count -> ArrayList<String>(count).apply { repeat(count) { add(readString()) } } }
              )
            }

    /**
     * Returns an array of nulls of the requested size for the framework to fill.
     */
    override fun newArray(size: Int): Array<AppInfo?> {
      return arrayOfNulls(size)
    }
  }
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AppInfo> = AppInfoCreator()
  }
}
