/*
 * Runs a debug log screen. One method reads a log file's text into the view, and the other
 * captures a scroll view as a bitmap and saves it to a temp image file. Both launch in the
 * presenter's coroutine scope, check storage permission first and do file work on the IO
 * dispatcher. Results reach the view through null-safe calls, so a view detached midway does not
 * receive them.
 */
package com.brilatia.arya.ui.fragment.debug_frag.presenter

import android.content.Context
import androidx.core.widget.NestedScrollView
import com.synetix.components.ultradownloader.utils.PermissionDialogs
import com.brilatia.arya.ui.base.mvp.BasePresenter
import com.brilatia.arya.ui.fragment.debug_frag.contract.LogExportContract
import com.brilatia.arya.utils.image.ImageFileHelper
import com.brilatia.arya.utils.image.ScrollCapture
import com.brilatia.arya.utils.io.AppFileDirs
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.io.StorageUtils
import com.brilatia.arya.utils.permissions.PermissionHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugLogPresenter : BasePresenter<LogExportContract.LogExportView>() {

    /**
     * On success the view gets showLoading and then showLogInfo. Missing permission gives only
     * onPermissionDenied, and any exception thrown here gives showError.
     */
    fun loadLogInfo(mContext: Context, logFilePath: String) {
        if (view == null) return
        scope.launch {
            try {
                if (!PermissionHelper.hasStoragePermissions(mContext)) {
                    PermissionDialogs.checkStoragePermission(mContext, false)
                    // Returning here skips showLoading, so a denied request never leaves the view
                    // in a loading state.
                    view?.onPermissionDenied()
                    return@launch
                }

                view?.showLoading()
                val logInfo = withContext(Dispatchers.IO) {
                    StorageUtils.readTextFile(logFilePath)
                }
                view?.showLogInfo(logInfo)

            } catch (e: Exception) {
                e.printStackTrace()
                view?.showError(e)
            }
        }
    }

    /**
     * The finally block sends exactly one of showExportedFile or onExportFailed for each launched
     * call. Missing permission or a null bitmap leaves imageFile null.
     */
    fun saveScreenshot(mContext: Context, nestedScrollView: NestedScrollView) {
        if (view == null) return
        scope.launch {
            var imageFile: File? = null
            try {
                if (PermissionHelper.hasStoragePermissions(mContext)) {
                    // The capture runs on the main dispatcher because it reads a live Android
                    // view.
                    val viewBitmap = withContext(Dispatchers.Main) {
                        val future = ScrollCapture.captureScrollView(nestedScrollView)
                        future.get()
                    }

                    if (viewBitmap != null) {
                        withContext(Dispatchers.IO) {
                            val newImageFile = AppFileDirs.tempImageFile
                            ImageFileHelper.saveBitmap(viewBitmap, newImageFile)
                            // imageFile is assigned only after saveBitmap returns, so an exception
                            // during the write leaves it null.
                            imageFile = newImageFile
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FileUtils.delete(imageFile)
            } finally {
                // Report the outcome, once, based on whether the image file ended up on disk
                if (FileUtils.exists(imageFile)) {
                    view?.showExportedFile(imageFile!!)
                } else {
                    view?.onExportFailed()
                }
            }
        }
    }
}
