/*
 * Builds AppInfo records for installed packages, one at a time or for all of them, from
 * PackageManager data. buildAppInfo fills in the label, versions, flags, split paths and sizes. It
 * also adds OBB expansion files found under external storage, requested permissions and SHA-1
 * signature hashes. calcTotalSize depends on splitSourceDirs already being filled, so it runs
 * after the split loop. loadAppIcon separately turns an application icon into a Bitmap.
 */
package com.brilatia.arya.utils.appinfo

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import com.brilatia.arya.utils.bean.AppInfo
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.io.SignatureHasher
import java.io.File

object PackageInfoReader {

    /**
     * Synchronized on this object, so concurrent callers scan the package list one after another.
     */
    @Synchronized
    fun getInstalledApps(mContext: Context): List<AppInfo?> {
        // Metadata, permissions and signatures are requested together because buildAppInfo reads
        // all three.
        val tempInfoList = mContext.packageManager
                .getInstalledPackages(
                        PackageManager.GET_META_DATA or
                                PackageManager.GET_PERMISSIONS or
                                PackageManager.GET_SIGNATURES)
        val list = ArrayList<AppInfo?>()
        for (info in tempInfoList) {
            val appInfo = buildAppInfo(mContext, info)
            list.add(appInfo)
        }
        return list
    }

    /**
     * Returns null if the package is missing or any error occurs, such as NameNotFoundException,
     * and prints the stack trace for Exceptions.
     */
    fun getAppInfo(mContext: Context, packName: String): AppInfo? {
        var packageInfo: PackageInfo? = null
        var appInfo: AppInfo? = null
        try {
            packageInfo = mContext.packageManager.
            getPackageInfo(packName, PackageManager.GET_META_DATA or
                    PackageManager.GET_PERMISSIONS or
                    PackageManager.GET_SIGNATURES)
            appInfo = buildAppInfo(mContext, packageInfo)
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        } catch (throwable: Throwable) {
        }

        return appInfo
    }

    private fun buildAppInfo(context: Context, info: PackageInfo): AppInfo {
        val appInfo = AppInfo()
        val ai = info.applicationInfo
        appInfo.label = context.packageManager.getApplicationLabel(ai).toString()
        info.versionName?.let {  appInfo.versionName = it }
        appInfo.versionCode = info.versionCode.toLong()
        appInfo.packageName = info.packageName ?: ""
        appInfo.firstInstallTime = info.firstInstallTime
        appInfo.lastUpdateTime = info.lastUpdateTime
        // Updated system apps count as system apps as well.
        appInfo.systemApp = ai.flags and ApplicationInfo.FLAG_SYSTEM != 0 || ai.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0
        appInfo.isEnabled = ai.enabled
        appInfo.sourceDir = ai.sourceDir
        // minSdkVersion is only read on Android N and above. Below that, the AppInfo default
        // remains.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            appInfo.minSdkVersion = ai.minSdkVersion.toString()
        }
        appInfo.targetSdkVersion = ai.targetSdkVersion.toString()
        // Stays true before Lollipop, because split APKs are not read there.
        var noSplitApk = true
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ai.splitSourceDirs?.let {
                for (splitSourceDirs in ai.splitSourceDirs) {
                    appInfo.splitSourceDirs.add(splitSourceDirs)
                }
            }
            noSplitApk = ai.splitSourceDirs == null || ai.splitSourceDirs.isEmpty()
        }

        // Split installs are always reported as not debuggable.
        appInfo.debuggable = if (noSplitApk) isDebuggable(ai) else false
        // Must follow the split loop, since calcTotalSize chooses between summing the splits and
        // reading the base APK.
        appInfo.apkSize = calcTotalSize(appInfo)
        val apksFilePath = ArrayList<String>()
        // When the public path exists, the base APK comes first, followed by any public split
        // paths, and the app is marked updated.
        ai.publicSourceDir?.let {
            apksFilePath.add(ai.publicSourceDir)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ai.splitPublicSourceDirs?.let {
                    for (splitPublicSourceDirs in ai.splitPublicSourceDirs) {
                        apksFilePath.add(splitPublicSourceDirs)
                    }
                }
            }
            appInfo.updated = true
        }

        appInfo.apksFilePath = apksFilePath
        val packageName = appInfo.packageName
        val externalStorageDir = FileUtils.getExternalStorageDir()
        val externalRoot = externalStorageDir?.absolutePath

        var isSplitApk = false
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(externalRoot)) {

            // For example, versionCode 12 and package a.b give Android/obb/a.b/main.12.a.b.obb,
            // relative to the external storage root.
            var obbPath = "main." + info.versionCode + "." + packageName + ".obb"
            val mainObb = "Android" + File.separator + "obb" + File.separator + packageName + File.separator + obbPath
            val mainObbAbsolutePath = externalRoot + File.separator + mainObb

            obbPath = "patch." + info.versionCode + "." + packageName + ".obb"
            val patchObb = "Android" + File.separator + "obb" + File.separator + packageName + File.separator + obbPath
            val patchObbAbsolutePath = externalRoot + File.separator + patchObb

            // A positive total means at least one of the main and patch OBB files has content.
            // Their combined size becomes cacheSize.
            val obbSize = FileUtils.getSizeByPath(mainObbAbsolutePath) + FileUtils.getSizeByPath(patchObbAbsolutePath)
            if (obbSize > 0) {
                isSplitApk = true
                appInfo.xApkMainObbPath = mainObb
                appInfo.xApkMainObbAbsolutePath = mainObbAbsolutePath
                appInfo.xApkPatchObbPath = patchObb
                appInfo.xApkPatchObbAbsolutePath = patchObbAbsolutePath
                appInfo.cacheSize = obbSize
            }
        }

        appInfo.splitApk = isSplitApk
        // && binds tighter than ||, so this reads as (isSplitApk && debuggable) || the APK path
        // list is non-empty.
        appInfo.backupAllowed = isSplitApk && appInfo.debuggable || !apksFilePath.isEmpty()
        // For example, a 10 MB APK with a 5 MB OBB gives a dataSize of 15 MB. With no OBB,
        // cacheSize adds nothing.
        appInfo.dataSize = appInfo.apkSize + appInfo.cacheSize

        info.requestedPermissions?.let {
            for (permission in info.requestedPermissions) {
                appInfo.permissionsArrays.add(permission)
            }
        }

        // Hashing runs only when signatures are present and non-empty. Otherwise signatureList
        // keeps its default.
        info.signatures?.let {
            if(info.signatures.isNotEmpty()){
                val sha1 = SignatureHasher.sha1Signatures(info.signatures)
                appInfo.signatureList = sha1
            }
        }


        return appInfo
    }


    /**
     * Sums the split APK sizes when any split exists and otherwise uses the size of the base
     * sourceDir alone.
     */
    private fun calcTotalSize(appInfo: AppInfo): Long {
        var size: Long = 0
        if (appInfo.splitSourceDirs.isNotEmpty()) {
            for (dir in appInfo.splitSourceDirs) {
                size += FileUtils.getSizeByPath(dir)
            }
        } else {
            size = FileUtils.getSizeByPath(appInfo.sourceDir)
        }

        return size
    }

    /**
     * A BitmapDrawable returns its own bitmap. An adaptive icon on Android O+ is drawn onto a new
     * ARGB_8888 bitmap at its intrinsic size. Other drawable types and any exception give null.
     */
    fun loadAppIcon(packageManager: PackageManager, applicationInfo: ApplicationInfo): Bitmap? {
        try {
            val drawable = packageManager.getApplicationIcon(applicationInfo)
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (drawable is AdaptiveIconDrawable) {
                    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                    return bitmap
                }
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }

        return null
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application flags. Any exception leaves the result false.
     */
    private fun isDebuggable(info: ApplicationInfo): Boolean {
        var debuggable = false
        try {
            debuggable = info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (throwable: Exception) {
        }

        return debuggable
    }
}
