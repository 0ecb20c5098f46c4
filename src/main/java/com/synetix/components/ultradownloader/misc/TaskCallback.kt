/*
 * DownloadServiceAssistUtils implements this to free an ended task's slot and start the next
 * waiting one.
 */
package com.synetix.components.ultradownloader.misc

import com.synetix.components.ultradownloader.db.DownloadTask

/**
 * Told when a task reaches an end state (Stop, Success, Failed, Delete, AssetsExpire).
 */
interface TaskCallback {
    fun onTaskChanged(task: DownloadTask)
}
