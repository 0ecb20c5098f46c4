/*
 * Accepts only existing files whose names end with ".txt" or ".crash", ignoring case; null or
 * missing files are rejected.
 */
package com.brilatia.arya.utils.io.filter

import com.brilatia.arya.utils.io.FileUtils
import java.io.File
import java.io.FileFilter

class LogFileFilter: FileFilter {
    override fun accept(file: File?): Boolean {
        file?.let {
            if (FileUtils.exists(file)) {
                if (it.name.endsWith(".txt", true) ||
                    it.name.endsWith(".crash", true)) {
                    return true
                }
            }
        }
        return false
    }
}
