/*
 * Unpacks the one APK entry of an opened XAPK to a file in dir named after its package. It uses
 * the copy loop of XapkExtractTask, so progress, cancel and error codes match the expansion copy.
 */
package com.brilatia.components.installer.xapk

import com.brilatia.components.installer.inter.InstallCallback
import com.brilatia.components.xapk.parser.XapkParser
import java.io.File

/**
 * Unpacks the one APK of an XAPK (files[0]) into dir, Installer/<package>, so that it installs as
 * a plain .apk. Construction runs it on the calling thread, with the progress and cancel of
 * XapkExtractTask; onResult gets the unpacked APK's path.
 */
internal class ApkExtractTask(
    dir: File,
    xapk: XapkParser,
    listener: InstallCallback
) {
    init {
        val entry = xapk.files?.firstOrNull()
        val apkFile = File(dir, "${xapk.packageName}.apk")
        // A single entry is copied, so the progress fraction reaches 1 once as many bytes as its
        // recorded zip size have been written.
        if (XapkExtractTask.copyEntries(xapk, listOf(entry?.path to apkFile), entry?.size ?: 0, listener)) {
            listener.onResult(apkFile.path)
        }
    }
}
