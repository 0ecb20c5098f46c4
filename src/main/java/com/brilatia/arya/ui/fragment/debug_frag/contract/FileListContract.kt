package com.brilatia.arya.ui.fragment.debug_frag.contract

import com.brilatia.arya.ui.base.mvp.MvpView
import java.io.File

class FileListContract {

    /**
     * View for a file list; showEmpty is the alternative to showFiles when there is nothing to
     * list.
     */
    interface FileListView : MvpView {

        fun showFiles(files: List<File>)

        fun showEmpty()

        fun showError(e: Exception)

        fun hideLoading()
    }

}
