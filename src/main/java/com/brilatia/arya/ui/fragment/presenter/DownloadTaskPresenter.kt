/*
 * Builds the flat, sectioned list that the download screen displays, starting from the
 * downloader's active tasks. On the presenter's coroutine scope it shows loading, then sorts and
 * splits the tasks on the IO dispatcher into completed and not-yet-completed groups. Each
 * non-empty group adds one header entry followed by one item entry per task, with the
 * not-yet-completed section first. The finished list goes to the view, and any exception goes to
 * showError.
 */
package com.brilatia.arya.ui.fragment.presenter

import android.content.Context
import com.synetix.components.ultradownloader.UltraDownloader
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.brilatia.arya.ui.base.mvp.BasePresenter
import com.brilatia.arya.ui.fragment.bean.DownloadTaskMulti
import com.brilatia.arya.ui.fragment.contract.DownloadTaskContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadTaskPresenter : BasePresenter<DownloadTaskContract.DownloadTaskView>(){

    fun loadDownloadTasks(mContext: Context){
        // When no view is attached, apply is skipped, so no coroutine starts and nothing loads.
        view?.apply {
            presenterScope.launch {
                try {
                    showLoading()

                    val downloadTaskMultiList = arrayListOf<DownloadTaskMulti>()

                    withContext(Dispatchers.IO) {

                        val downloadingTaskList = arrayListOf<DownloadTask>()
                        val completeTaskList = arrayListOf<DownloadTask>()

                        // Sorting by creation time in ascending order puts the oldest task first
                        // within each group; for example, tasks created at times 10 and 5 end up
                        // in the order 5, 10.
                        val sortedTaskList = UltraDownloader.getActiveTasks().sortedBy { it.createTime.time }.toMutableList()

                        //1、classify task

                        sortedTaskList.forEach {
                            // Only Success counts as completed, and any other status lands in the
                            // downloading group.
                            if (DownloadTaskStatus.Success == it.status) {
                                completeTaskList.add(it)
                            } else {
                                if (DownloadTaskStatus.Success != it.status) {
                                    downloadingTaskList.add(it)
                                }
                            }
                        }

                        //2、format multi download task info
                        downloadingTaskList.forEachIndexed{ index, downloadTask ->
                            //downloading head
                            if (index == 0) {
                                // The header is added only at index 0, so an empty group gets no
                                // header; for example, 2 downloading and 1 completed tasks give:
                                // head, item, item, completeHead, item.
                                val downloadingHead = DownloadTaskMulti(DownloadTaskMulti.TaskType.DownloadIngHead)
                                // The downloading header carries the group's size in its progress
                                // field.
                                downloadingHead.progress = downloadingTaskList.size
                                downloadTaskMultiList.add(downloadingHead)
                            }
                            //downloading item
                            val downloadingItem = DownloadTaskMulti(DownloadTaskMulti.TaskType.DownloadIngItem)
                            downloadingItem.taskInfo = downloadTask
                            downloadTaskMultiList.add(downloadingItem)
                        }

                        completeTaskList.forEachIndexed{ index, downloadTask ->
                            //complete head
                            if (index == 0) {
                                val completeHead = DownloadTaskMulti(DownloadTaskMulti.TaskType.DownloadCompleteHead)
                                // The completed header carries the group's size in maxProgress.
                                completeHead.maxProgress = completeTaskList.size
                                downloadTaskMultiList.add(completeHead)
                            }
                            //complete item
                            val completeItem = DownloadTaskMulti(DownloadTaskMulti.TaskType.DownloadCompleteItem)
                            completeItem.taskInfo = downloadTask
                            downloadTaskMultiList.add(completeItem)
                        }

                    }
                    //3、show on UI
                    showTaskList(downloadTaskMultiList)

                }catch (e:Exception){
                    e.printStackTrace()
                    // Exceptions thrown inside the IO block are rethrown from withContext and also
                    // reach this handler, so showTaskList is skipped when they occur.
                    showError(e)
                }
            }
        }

    }

}
