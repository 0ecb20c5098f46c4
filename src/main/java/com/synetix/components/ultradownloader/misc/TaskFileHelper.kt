/*
 * Sends and receives two local broadcasts about a task's file, each carrying the task under
 * TaskStateBroadcaster's EXTRA_TASK key. syncTaskFile renames the file on disk, updates the task's
 * path and, if asked, the stored row, then broadcasts. TaskDeleteReceiver routes both actions to
 * one listener and passes the rename outcome as a boolean. Because LocalBroadcastManager is used,
 * only receivers registered in this process hear them.
 */
package com.synetix.components.ultradownloader.misc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.DownloadTaskRepository
import com.synetix.components.ultradownloader.misc.TaskStateBroadcaster.EXTRA_TASK
import com.synetix.components.ultradownloader.utils.StorageUtils
import com.synetix.components.ultradownloader.utils.SystemUtils
import java.io.File

/**
 * The in-process broadcasts about a task's file: it was deleted with its task, or renamed.
 */
object TaskFileHelper {

    const val ACTION_TASK_DELETED = "com.synetix.components.ultradownloader.action.TASK_DELETED"
    const val ACTION_TASK_RENAMED = "com.synetix.components.ultradownloader.action.TASK_RENAMED"
    const val EXTRA_RENAMED = "com.synetix.components.ultradownloader.extra.RENAMED"

    /**
     * Announces the deleted task. Its file was already removed, or kept, as the delete asked.
     */
    fun broadcastDeleted(context: Context, task: DownloadTask) {
        val intent = Intent(ACTION_TASK_DELETED)
        intent.putExtra(EXTRA_TASK, task)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Gives the task's file its fixed name when it has another one, storing the new path when
     * persist is set, and announces whether the rename worked.
     */
    fun syncTaskFile(context: Context, task: DownloadTask, persist: Boolean) {
        val file = File(task.absolutePath)
        // Example: a path ending in a.bin with fixedFileName a.bin returns here with no broadcast;
        // an empty fixedFileName also returns, so a task without a caller-given name is never
        // renamed.
        if (task.fixedFileName.isEmpty() || file.name == task.fixedFileName) return
        val renamed = StorageUtils.renameFile(file, task.fixedFileName)
        // After a failed rename the task keeps its old path and the row is untouched, but the
        // broadcast below still goes out with RENAMED false.
        if (renamed != null) {
            task.absolutePath = renamed.absolutePath
            if (persist) DownloadTaskRepository.updateTask(task)
        }
        val intent = Intent(ACTION_TASK_RENAMED)
        intent.putExtra(EXTRA_TASK, task)
        intent.putExtra(EXTRA_RENAMED, renamed != null)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    interface Registry : TaskStateBroadcaster.Registry

    interface TaskDeleteListener {
        fun onDelete(downloadTask: DownloadTask)

        fun onRename(success: Boolean, downloadTask: DownloadTask)
    }

    class TaskDeleteReceiver(private val mContext: Context, private val listener: TaskDeleteListener) :
        BroadcastReceiver(), Registry {

        override fun onReceive(context: Context?, intent: Intent?) {
            // An intent without a task is ignored, so the listener never receives a null task.
            val task: DownloadTask = intent?.getParcelableExtra(EXTRA_TASK) ?: return
            when (intent.action) {
                ACTION_TASK_DELETED -> listener.onDelete(task)
                // A missing RENAMED extra counts as a failed rename.
                ACTION_TASK_RENAMED -> listener.onRename(intent.getBooleanExtra(EXTRA_RENAMED, false), task)
            }
        }

        override fun register() {
            SystemUtils.registerReceiver(mContext, this, ACTION_TASK_DELETED, ACTION_TASK_RENAMED)
        }

        override fun unregister() {
            SystemUtils.unregisterReceiver(mContext, this)
        }
    }
}
