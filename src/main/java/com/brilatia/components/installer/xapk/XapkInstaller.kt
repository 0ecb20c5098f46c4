/*
 * Streams either one APK file or the entries that an XapkParser lists into a single
 * PackageInstaller session, then commits it, reporting progress, results and errors to an
 * InstallCallback. Building the object starts the work, because init calls startInstall.
 * startInstall opens the session and writes the file when no parser is given, or the parser's
 * entries otherwise. It then commits with an IntentSender aimed at InstallApksActivity. Both
 * writers copy through a 16 KiB buffer, fsync each stream at end of input, and ask the listener
 * after every chunk whether to cancel. A writer returns false on cancellation or exception, and
 * only a true return leads to a commit.
 */
package com.brilatia.components.installer.xapk

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.os.Build
import com.brilatia.components.installer.inter.InstallCallback
import com.brilatia.components.installer.ui.InstallApksActivity
import com.brilatia.components.installer.utils.InstallUtils
import com.brilatia.components.xapk.parser.XapkParser
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * All work runs on the thread that constructs the instance, since init calls startInstall directly
 * with no hand-off.
 */
internal class XapkInstaller(
        private val context: Context,
        private val xapkParser: XapkParser? = null,
        private val apkFile: File? = null,
        private val listener: InstallCallback
) {
    /**
     * This is declared above init on purpose, because Kotlin runs property initializers and init
     * blocks in declaration order, so the lazy delegate already exists when startInstall first
     * reads it.
     */
    private val packageInstaller by lazy {
        context.packageManager.packageInstaller
    }

    init {
        startInstall()
    }

    private fun startInstall() {
        var session: PackageInstaller.Session? = null
        try {
            val params = PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO)
            }

            val sessionId = packageInstaller.createSession(params)
            // The session is kept in the outer var so both catch blocks can close it if anything
            // later throws.
            session = packageInstaller.openSession(sessionId)

            val nameList = xapkParser?.files
            var isInstall = false
            InstallApksActivity.setInstallType("install")
            // The file is used only when no parser was given, and a given parser wins over the
            // file. With neither, nameList is null, so rejectEmptyList reports code 14 and the
            // session is dropped.
            if (xapkParser == null && apkFile != null) {
                isInstall = writeApkFile(session)
            } else if (rejectEmptyList(nameList, listener) || nameList == null) {
                // Nothing to install: the opened session is dropped rather than left open
                session.abandon()
                session.close()
                return
            } else {
                // The extra nameList == null test above lets the compiler smart-cast nameList to
                // non-null here.
                isInstall = writeEntries(nameList, session)
            }
            val installIntent = Intent(context, InstallApksActivity::class.java).apply {
                action = InstallApksActivity.getInstallAction(context)
            }

            // PackageInstaller fills in the status extras, so the PendingIntent must be mutable (S+)
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            val pendingIntent = PendingIntent.getActivity(context, 0, installIntent, flags)
            val statusReceiver = pendingIntent.intentSender

            // When the writer returns false it has already closed the session and sent any error,
            // so nothing more is done here.
            if (isInstall) {
                session.commit(statusReceiver)
            }
        } catch (err: IOException) {
            val errorMsg = InstallUtils.getThrowableMessage(err)
            session?.close()
            listener.onError(5, errorMsg)
            err.printStackTrace()
        } catch (err: RuntimeException) {
            val errorMsg = InstallUtils.getThrowableMessage(err)
            // Runtime failures abandon the session before closing it, while I/O failures, caught
            // above, only close it.
            session?.abandon()
            session?.close()
            listener.onError(6, errorMsg)
            err.printStackTrace()
        }
    }

    /**
     * Writes each entry under its path as the session entry name, in list order. Progress is bytes
     * written so far over the sum of declared sizes: with entries of 3 MB and 1 MB, finishing the
     * first gives 0.75. A null path or a null stream stops the loop early, and the names gathered
     * so far are still reported with a true return.
     */
    private fun writeEntries(entries: List<XapkParser.FileEntry>,
                             session: PackageInstaller.Session): Boolean {
        val nameList = ArrayList<String>()
        // Set when the user cancels; a failure after that is not reported as an install error
        var cancelled = false
        try {
            val fileSize = totalSize(entries)
            var bytesWriteTotal = 0L
            var numBytesRead: Int
            val buffer = ByteArray(16384)
            for (entry in entries) {
                val name = entry.path
                if (name == null) {
                    break
                }
                // The name is recorded before its stream is opened, so it appears in the results
                // even if openInputStream returns null.
                nameList.add(name)
                val inputStream = xapkParser?.openInputStream(name) ?: break
                BufferedInputStream(inputStream).use { bis ->
                    val packageOut = session.openWrite(name, 0, -1)
                    packageOut.use { out ->
                        BufferedInputStream(bis).use { zipBis ->
                            while (true) {
                                numBytesRead = zipBis.read(buffer)
                                if (numBytesRead < 0) {
                                    // Flushes this entry's bytes to storage before use closes the
                                    // stream.
                                    session.fsync(out)
                                    break
                                }

                                out.write(buffer, 0, numBytesRead)

                                bytesWriteTotal += numBytesRead

                                val progress = bytesWriteTotal.toFloat() / fileSize

                                // A true return from onProgress is the cancel request.
                                val isCancelled = listener.onProgress(progress, 2)
                                if (isCancelled) {
                                    session.abandon()
                                    session.close()
                                    listener.onError(7, InstallUtils.getErrorMessage(7))
                                    cancelled = true
                                    break
                                }
                            }
                        }
                    }
                }
                // The inner break only leaves the read loop, so this check stops the remaining
                // entries.
                if (cancelled) {
                    break
                }
            }
        } catch (t: Throwable) {
            val errorMsg = InstallUtils.getThrowableMessage(t)
            // The session is closed here but not abandoned, and the false return keeps
            // startInstall from committing it.
            session.close()
            if (!cancelled) {
                listener.onError(5, errorMsg)
            }
            return false
        }
        // A cancelled session is already abandoned: no results and no commit
        if (cancelled) return false
        listener.onResults(nameList)
        return true
    }

    /**
     * Uses the same copy loop as writeEntries for one file, stored under apkFile.name. Progress
     * divides by apkFile.length(), which is read again on each chunk, so a 2 MB file gives 0.5
     * after 1 MB.
     */
    private fun writeApkFile(session: PackageInstaller.Session): Boolean {
        // Set when the user cancels; a failure after that is not reported as an install error
        var cancelled = false
        try {
            if (apkFile != null) {
                var bytesWriteTotal = 0L
                var numBytesRead: Int
                val buffer = ByteArray(16384)

                BufferedInputStream(FileInputStream(apkFile)).use { bis ->
                    val packageOut = session.openWrite(apkFile.name, 0, -1)
                    packageOut.use { out ->
                        BufferedInputStream(bis).use { zipBis ->
                            while (true) {
                                numBytesRead = zipBis.read(buffer)
                                if (numBytesRead < 0) {
                                    session.fsync(out)
                                    break
                                }

                                out.write(buffer, 0, numBytesRead)

                                bytesWriteTotal += numBytesRead

                                val progress = bytesWriteTotal.toFloat() / apkFile.length()

                                val isCancelled = listener.onProgress(progress, 2)
                                if (isCancelled) {
                                    session.abandon()
                                    session.close()
                                    listener.onError(7, InstallUtils.getErrorMessage(7))
                                    cancelled = true
                                    break
                                }
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            val errorMsg = InstallUtils.getThrowableMessage(t)
            session.close()
            if (!cancelled) {
                listener.onError(5, errorMsg)
            }
            return false
        }
        if (cancelled) return false

        // Reports through onResult with a single path, unlike the list form used for parser
        // entries.
        listener.onResult(apkFile?.path ?: "")
        return true
    }

    private fun rejectEmptyList(list: List<XapkParser.FileEntry>?,
                                listener: InstallCallback): Boolean {
        // Null and empty are treated alike, and both produce the same error callback before
        // returning true.
        val isEmpty = list == null || list.isEmpty()
        if (isEmpty) {
            listener.onError(14, InstallUtils.getErrorMessage(14))
        }
        return isEmpty
    }


    /**
     * Sums the declared FileEntry.size values as the denominator for writeEntries' progress, and
     * an empty list gives 0.
     */
    private fun totalSize(entries: List<XapkParser.FileEntry>): Long {
        var totalSize = 0L
        for (entry in entries) {
            totalSize += entry.size
        }
        return totalSize
    }
}
