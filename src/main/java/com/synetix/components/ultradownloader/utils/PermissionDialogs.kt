/*
 * Runs pre-download checks for mounted external storage, storage permission and cellular use, and
 * each returns whether the download may go on. When a check fails and the caller is not silent, a
 * dialog explains why. The permission dialog can send the user to the app's settings screen, and
 * the cellular check asks the user in a modal dialog.
 */
package com.synetix.components.ultradownloader.utils

import android.content.Context
import com.synetix.components.dialog.HtmlDialogBuilder
import com.synetix.components.ultradownloader.R

internal object PermissionDialogs {

    /**
     * isSilent only suppresses the dialog; the result is false either way when storage is not
     * mounted.
     */
    fun checkExternalStorage(mContext: Context, isSilent: Boolean): Boolean {
        if (!StorageUtils.isExternalStorageMounted()) {
            if (!isSilent) {
                HtmlDialogBuilder(mContext)
                        .setMessage(mContext.getString(R.string.q_external_storage_not_usable))
                        .setPositiveButton(android.R.string.ok, null).show()
            }
            return false
        }
        return true
    }

    fun checkStoragePermission(mContext: Context, isSilent: Boolean): Boolean {
        if (!SystemUtils.hasStoragePermission(mContext)) {
            if (!isSilent) {
                HtmlDialogBuilder(mContext)
                        .setTitle(mContext.getString(R.string.q_hint))
                        .setMessage(mContext.getString(R.string.q_external_storage_permission_denied))
                        .setMessageTextSize(mContext.resources.getDimension(R.dimen.base_dialog_massage_size))
                        .setMessageColor(R.color.base_dialog_message_color)
                        .setPositiveButton(R.string.q_setting) { _, _ ->
                            mContext.startActivity(
                                    SystemUtils.getAppSettingsIntent(
                                            mContext
                                    )
                            )
                        }
                        .setNeutralButton(android.R.string.cancel, null)
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
            return false
        }
        return true
    }

    fun checkMobileNetworkAllowed(mContext: Context, canUseMobile: Boolean): Boolean {
        // Short-circuits: the result is true at once if mobile use is allowed or no mobile network
        // is available. Only otherwise is the modal dialog shown, and then the result is true only
        // when showModal returns 0.
        return canUseMobile || !NetworkUtils.isMobileNetworkAvailable(mContext) || HtmlDialogBuilder(mContext)
                .setTitle(R.string.q_download_over_cellular)
                .setMessageFromRes(R.string.q_download_over_cellular_content)
                .setPositiveButton(R.string.q_continue, null)
                .setNeutralButton(android.R.string.cancel, null)
                .showModal() == 0
    }
}
