/*
 * Declares the callbacks a log export screen gets: loading, the log text, errors, denied
 * permission, and the exported file or a failed export.
 */
package com.brilatia.arya.ui.fragment.debug_frag.contract

import com.brilatia.arya.ui.base.mvp.MvpView
import java.io.File

class LogExportContract {

    interface LogExportView : MvpView {
        fun onPermissionDenied()
        fun onExportFailed()
        fun showLoading()
        fun showLogInfo(logInfo: String)
        fun showError(e: Exception)
        fun showExportedFile(file: File)
    }
}
