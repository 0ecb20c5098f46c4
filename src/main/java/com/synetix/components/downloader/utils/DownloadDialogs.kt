/*
 * Gates a download on three preconditions: mounted external storage, the storage write permission,
 * and user consent on a mobile network. Each check returns whether the download may go ahead. When
 * silent is false, a failed storage or permission check also shows an HtmlDialogBuilder dialog
 * explaining why.
 */
package com.synetix.components.downloader.utils

import android.content.Context
import android.content.DialogInterface
import com.synetix.components.dialog.HtmlDialogBuilder
import com.synetix.components.downloader.R

object DownloadDialogs {
    fun checkExternalStorage(mContext: Context, silent: Boolean): Boolean {
        if (!FileUtils.isExternalStorageMounted()) {
            if (!silent)
                HtmlDialogBuilder(mContext)
                        .setMessage(mContext.getString(R.string.q_external_storage_not_usable))
                        .setPositiveButton(android.R.string.ok, null)
                        .show()

            return false
        }

        return true
    }

    fun checkStoragePermission(mContext: Context, silent: Boolean): Boolean {
        // When the permission is denied, the Settings button opens this app's details page so the
        // user can grant it there. The method still returns false at once, without waiting for the
        // user.
        if (!DownloadUtils.hasStoragePermission(mContext)) {
            if (!silent)
                HtmlDialogBuilder(mContext)
                        .setTitle(mContext.getString(R.string.q_hint))
                        .setMessage(mContext.getString(R.string.q_external_storage_permission_denied))
                        .setMessageTextSize(mContext.resources.getDimension(R.dimen.base_dialog_massage_size))
                        .setMessageColor(R.color.base_dialog_message_color)
                        .setPositiveButton(R.string.q_setting, SettingsClickListener(mContext))
                        .setNeutralButton(android.R.string.cancel, null)
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .show()

            return false
        }

        return true
    }

    fun checkCellularDownload(mContext: Context, silent: Boolean): Boolean {
        // In silent mode, or with no mobile network, this returns true without asking.
        if (silent || !NetworkUtils.isMobileNetworkAvailable(mContext)) return true

        // showModal waits for the dialog to close, and its result is compared with 0, which this
        // code treats as Continue. Any other result refuses the download.
        return HtmlDialogBuilder(mContext)
                .setTitle(R.string.q_download_over_cellular)
                .setMessageFromRes(R.string.q_download_over_cellular_content)
                .setPositiveButton(R.string.q_continue, null)
                .setNeutralButton(android.R.string.cancel, null)
                .showModal() == 0
    }

    /**
     * Keeps the dialog's context for launching the settings screen. The intent carries
     * FLAG_ACTIVITY_NEW_TASK, so the launch also works from a non-activity context.
     */
    private class SettingsClickListener(private val mContext: Context) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            mContext.startActivity(DownloadUtils.createAppSettingsIntent(mContext))
        }
    }
}
