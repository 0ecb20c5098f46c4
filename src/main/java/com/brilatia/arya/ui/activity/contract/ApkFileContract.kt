package com.brilatia.arya.ui.activity.contract

import com.brilatia.arya.ui.base.mvp.MvpView
import java.io.File

interface ApkFileContract {

    /**
     * Callbacks for a single file: open, install, and the start or stop of its download.
     */
    interface ApkFileView : MvpView {

        fun onOpenFile(file: File)

        fun onInstallFile(file: File)

        fun onDownloadStop()

        fun onDownloadStart()

    }
}
