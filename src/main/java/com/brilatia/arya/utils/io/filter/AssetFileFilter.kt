/*
 * Accepts only existing files whose names end, ignoring case, with the Apk or XApk suffix from
 * ApkAssetType; null files are rejected.
 */
package com.brilatia.arya.utils.io.filter

import com.brilatia.arya.utils.bean.ApkAssetType
import com.brilatia.arya.utils.io.FileUtils
import java.io.File
import java.io.FileFilter

class AssetFileFilter: FileFilter {
    override fun accept(file: File?): Boolean {
        file?.let {
            if (FileUtils.exists(file)) {
                if (it.name.endsWith(ApkAssetType.Apk.suffix, true) ||
                    it.name.endsWith(ApkAssetType.XApk.suffix, true)) {
                    return true
                }
            }
        }
        return false
    }
}
