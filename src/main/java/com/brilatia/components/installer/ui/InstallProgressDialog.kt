/*
 * Wraps a caller-supplied ProgressDialog for install progress, making every dialog change inside a
 * task posted to the main-thread Handler. showInstallProgress must run first to set the title,
 * style and cancel handling; updateProgressMessage, updateProgress and the dismiss methods then
 * act on that same dialog. The isCanceled flag is set on the main thread by the cancel and
 * back-key listeners and read by callers through isCanceled(). Because each call only queues work,
 * its effects land later, in posting order.
 */
package com.brilatia.components.installer.ui

import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.brilatia.components.installer.R

class InstallProgressDialog(
    private val context: Context,
    private val progressDialog: ProgressDialog
) {
    /**
     * Becomes true on dialog cancel or the back key and is never reset here, so a reused instance
     * stays canceled.
     */
    private var isCanceled = false
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    fun showInstallProgress(uiMode: Int, label: String): Boolean {
        // Returns true without queuing anything when the context is a finishing Activity; false
        // means the request was queued or the mode was not 4.
        if (InstallMessenger.isActivityFinishing(context)) return true

        // Only UI mode 4 configures and shows the dialog; other modes do nothing.
        if (uiMode == 4) {
            mainHandler.post {
                progressDialog.setTitle(context.getString(R.string.installer_label, label))
                progressDialog.setMessage("")
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                progressDialog.setCancelable(true)
                progressDialog.setCanceledOnTouchOutside(false)
                progressDialog.setOnCancelListener { isCanceled = true }
                // Returning true consumes every key event; on back it marks the cancel and, when
                // the context is a live InstallApksActivity, closes both the dialog and the
                // activity.
                progressDialog.setOnKeyListener { dialog, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        isCanceled = true
                        if (!InstallMessenger.isActivityFinishing(context) && context is InstallApksActivity) { // 确保活动存在
                            dialog.dismiss()
                            context.finish()
                        }
                    }
                    true
                }
                try {
                    // Rechecked because the activity may start finishing between posting and
                    // running; the isShowing check stops a second call from showing the dialog
                    // again.
                    if (!InstallMessenger.isActivityFinishing(context) && !progressDialog.isShowing) {
                        progressDialog.show()
                    }
                } catch (e: Exception) {
                }
            }
        }
        return false
    }

    fun isCanceled(): Boolean {
        return isCanceled
    }

    fun updateProgressMessage(
        uiMode: Int,
        msg: String,
        indeterminate: Boolean,
        progress: Int
    ) {
        mainHandler.post {
            if (uiMode == 4) {
                progressDialog.setMessage(msg)
                progressDialog.isIndeterminate = indeterminate
                // A progress of -1 leaves the bar value unchanged, for example when only the
                // message or the indeterminate state changes.
                if (progress != -1) {
                    progressDialog.progress = progress
                }
            }
        }
    }

    fun dismiss() {
        mainHandler.post {
            // Skips dismissal when the activity is finishing or the dialog is not showing.
            if (!InstallMessenger.isActivityFinishing(context) && progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Behaves like dismiss but checks the passed context instead of the one given at construction.
     */
    fun dismissIfContextValid(context: Context) {
        mainHandler.post {
            if (
                !InstallMessenger.isActivityFinishing(context)
                &&
                progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    fun updateProgress(progress: Int) {
        mainHandler.post {
            // Unlike updateProgressMessage, this applies in any UI mode, but only while the dialog
            // is already showing.
            if (!InstallMessenger.isActivityFinishing(context) && progressDialog.isShowing){
                progressDialog.progress = progress
            }
        }
    }
}
