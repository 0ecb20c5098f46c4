/*
 * Lists crash log files for a debug screen on the presenter's coroutine scope. It checks storage
 * permission first, then reads the crash directory recursively on the IO dispatcher and gives the
 * sorted list to the view. The nullable view is read again at each step, and any exception goes to
 * the view's showError.
 */
package com.brilatia.arya.ui.fragment.debug_frag.presenter

import android.content.Context
import com.synetix.components.ultradownloader.utils.PermissionDialogs
import com.brilatia.arya.ui.base.mvp.BasePresenter
import com.brilatia.arya.ui.fragment.debug_frag.contract.FileListContract
import com.brilatia.arya.utils.io.AppFileDirs
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.io.filter.LogFileFilter
import com.brilatia.arya.utils.permissions.PermissionHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CrashLogListPresenter : BasePresenter<FileListContract.FileListView>() {
    fun loadCrashLogs(mContext: Context) {
        // With no view attached it returns at once, and no coroutine is launched.
        view ?: return
        presenterScope.launch {
            try {
                // Without storage permission the user is asked for it, the view is told and
                // nothing is listed.
                if (!PermissionHelper.hasStoragePermissions(mContext)) {
                    PermissionDialogs.checkStoragePermission(mContext, false)
                    view?.onPermissionDenied()
                    return@launch
                }
                view?.showLoading()
                // Comparing file2 before file1 sorts by descending lastModified; for times 100 and
                // 200, the file at 200 comes first.
                val fileList = withContext(Dispatchers.IO) {
                    FileUtils
                        .listFilesRecursive(AppFileDirs.crashDir, LogFileFilter())
                        // newest first
                        .sortedWith { file1: File, file2: File ->
                            compareValues(
                                file2.lastModified(),
                                file1.lastModified()
                            )
                        }
                        .toMutableList()
                }
                view?.showFiles(fileList)
            } catch (e: Exception) {
                // Exceptions from the permission check, the listing or the view calls all end up
                // here.
                e.printStackTrace()
                view?.showError(e)
            }
        }
    }
}
