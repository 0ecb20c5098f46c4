/*
 * Downloads an image from a URL for the attached view after asking for storage permission, then
 * reports the result back to that view. Both public methods take the same path: capture the view,
 * launch in the presenter's scope on the main dispatcher, check permission, download, and check
 * that the file exists. They then call the view's success or failure callback. Only the callbacks
 * they call differ.
 */
package com.brilatia.arya.ui.activity.presenter

import android.content.Context
import com.synetix.components.ultradownloader.utils.PermissionDialogs
import com.brilatia.arya.ui.activity.contract.ImageSaveContract
import com.brilatia.arya.ui.base.mvp.BasePresenter
import com.brilatia.arya.utils.image.ImageFileHelper
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.permissions.PermissionHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImageSavePresenter : BasePresenter<ImageSaveContract.ImageSaveView>() {

    fun saveImage(mContext: Context, url: String) {
        // The view is captured once before launching, so the callbacks go to this reference even
        // if the presenter's view changes during the download. With no view attached, nothing is
        // launched.
        val fileView = view ?: return

        scope.launch(Dispatchers.Main) {
            try {
                // When permission is refused, a permission dialog is shown and the view gets
                // neither a success nor a failure callback.
                if (!PermissionHelper.requestStoragePermissions(mContext)) {
                    PermissionDialogs.checkStoragePermission(mContext, false)
                    return@launch
                }

                // Runs inside a coroutine on the main dispatcher, and any exception it throws is
                // caught below.
                val file = ImageFileHelper.downloadImage(mContext, url)
                // If the file exists, it goes to onImageSaved. A missing file and any exception
                // both fall back to onSaveFailed.
                if (FileUtils.exists(file)) {
                    fileView.onImageSaved(file)
                } else {
                    fileView.onSaveFailed()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                fileView.onSaveFailed()
            }
        }
    }

    /**
     * Same flow as saveImage, reporting through onShareImage and onShareFailed instead.
     */
    fun shareImage(mContext: Context, url: String) {
        val fileView = view ?: return

        scope.launch(Dispatchers.Main) {
            try {
                if (!PermissionHelper.requestStoragePermissions(mContext)) {
                    PermissionDialogs.checkStoragePermission(mContext, false)
                    return@launch
                }

                val file = ImageFileHelper.downloadImage(mContext, url)
                // If the file exists, it is opened. A missing file and any exception both report
                // onShareFailed here, unlike saveImage.
                if (FileUtils.exists(file)) {
                    fileView.onShareImage(file)
                } else {
                    fileView.onShareFailed()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                fileView.onShareFailed()
            }
        }
    }
}
