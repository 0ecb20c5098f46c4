/*
 * One callback that receives each changed task as TaskStateReceiver delivers it.
 */
package com.synetix.components.ultradownloader.misc.taskstate

import com.synetix.components.ultradownloader.db.DownloadTask

interface TaskStateListener {
    fun onTaskStateChanged(task: DownloadTask)
}
