/*
 * Copies entries out of an opened XAPK to files on disk and reports byte progress, cancellation
 * and errors through an InstallCallback. XapkExtractTask maps each expansion file to a path under
 * external storage. The companion's copyEntries is the loop that both this class and
 * ApkExtractTask call. Each task does all its work in its constructor, so it blocks the caller's
 * thread until the copy ends.
 */
package com.brilatia.components.installer.xapk

import android.os.Environment
import com.brilatia.components.installer.inter.InstallCallback
import com.brilatia.components.installer.utils.InstallUtils
import com.brilatia.components.xapk.parser.XapkParser
import java.io.File

/**
 * Copies the XAPK's expansion (OBB) files to their install_path on external storage, that is
 * Android/obb/<package>/. Construction runs the copy on the calling thread; progress is stage 1,
 * and a true answer cancels it (code 7). onResult gets the folder of the copied files.
 */
internal class XapkExtractTask(
    private val xapk: XapkParser,
    private val listener: InstallCallback
) {
    init {
        val root = Environment.getExternalStorageDirectory()
        val expansions = xapk.expansions.orEmpty()
        // Each expansion is written to root/installPath. It falls back to its own path inside the
        // zip when the manifest gives no install path.
        val targets = expansions.map { it.path to File(root, it.installPath ?: it.path ?: "") }
        // The total is the sum of the entry sizes the parser recorded, so one progress fraction
        // runs across all files instead of restarting for each.
        if (copyEntries(xapk, targets, expansions.sumOf { it.size }, listener)) {
            // Reports the parent folder of the first target. With no expansions, the external
            // storage root is reported instead.
            listener.onResult(targets.firstOrNull()?.second?.parent ?: root.path)
        }
    }

    companion object {
        /**
         * Copies each XAPK entry to its file in 16 KiB chunks. False after a cancel (its file is
         * deleted) or an error, both already reported to the listener.
         */
        fun copyEntries(
            xapk: XapkParser,
            targets: List<Pair<String?, File>>,
            totalSize: Long,
            listener: InstallCallback
        ): Boolean {
            // A running count over all targets. Dividing it by totalSize gives the fraction: for
            // example, 8 MiB written of 32 MiB is 0.25.
            var bytesWriteTotal = 0L
            val buffer = ByteArray(16384)
            try {
                for ((name, target) in targets) {
                    // Creates missing folders, such as the package's obb directory, before the
                    // file is opened for writing.
                    target.parentFile?.mkdirs()
                    xapk.openInputStream(name).use { input ->
                        target.outputStream().use { out ->
                            while (true) {
                                val numBytesRead = input.read(buffer)
                                if (numBytesRead < 0) break
                                out.write(buffer, 0, numBytesRead)
                                bytesWriteTotal += numBytesRead
                                // Asked after every chunk, so a cancel takes effect within 16 KiB.
                                // Only the file being written is deleted; files finished earlier
                                // in the list stay on disk.
                                if (listener.onProgress(bytesWriteTotal.toFloat() / totalSize, 1)) {
                                    target.delete()
                                    listener.onError(7, InstallUtils.getErrorMessage(7))
                                    return false
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception from opening, reading or writing ends the whole list with code 5
                // and the throwable's message.
                listener.onError(5, InstallUtils.getThrowableMessage(e))
                return false
            }
            return true
        }
    }
}
