/*
 * Defines the download task view: it shows loading, an error, or the list of task rows.
 */
package com.brilatia.arya.ui.fragment.contract

import com.brilatia.arya.ui.base.mvp.MvpView
import com.brilatia.arya.ui.fragment.bean.DownloadTaskMulti

class DownloadTaskContract {
    interface DownloadTaskView : MvpView {
        fun showLoading()
        fun showError(exception: Exception)
        fun showTaskList(tasks: List<DownloadTaskMulti>)
    }
}
