package com.brilatia.arya.ui.fragment.debug_frag.contract

import com.brilatia.arya.ui.base.mvp.MvpView
import java.io.File

class FileListContract {

    /**
     * View for a file list; showLoading comes before showFiles, and onPermissionDenied instead of
     * both when the files may not be read.
     */
    interface FileListView : MvpView {

        fun showFiles(files: List<File>)

        fun showLoading()

        fun showError(e: Exception)

        fun onPermissionDenied()
    }

}
