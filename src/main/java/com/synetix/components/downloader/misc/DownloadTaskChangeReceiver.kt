/*
 * Publishes copies of download tasks inside the process and delivers them to listeners. send
 * clones the task through a Parcel and broadcasts the clone. TaskChangeReceiverImpl registers and
 * unregisters itself through DownloadUtils with the context it was built with, and hands each
 * received copy to its listener.
 */
package com.synetix.components.downloader.misc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synetix.components.downloader.db.DownloadTask
import com.synetix.components.downloader.utils.DownloadUtils

/**
 * The in-process broadcast of a task's new state: the service sends one on every change, and a
 * registered TaskChangeReceiverImpl hands the task to its listener.
 */
object DownloadTaskChangeReceiver {

    const val ACTION_TASK_CHANGED = "com.synetix.components.downloader.action.TASK_CHANGED"
    const val EXTRA_TASK = "com.synetix.components.downloader.extra.TASK"

    /**
     * Sends a copy: the task goes on changing before the broadcast is delivered.
     */
    fun send(context: Context, task: DownloadTask) {
        val parcel = Parcel.obtain()
        task.writeToParcel(parcel, 0)
        // Rewinds so that the copy reads exactly the bytes that were just written.
        parcel.setDataPosition(0)
        val intent = Intent(ACTION_TASK_CHANGED)
        // The intent holds the copy, never the live task, so the service's later changes do not
        // appear in a pending broadcast.
        intent.putExtra(EXTRA_TASK, DownloadTask.CREATOR.createFromParcel(parcel))
        // The copy has already read its values, so the parcel goes back to the pool.
        parcel.recycle()
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    interface TaskListener {
        fun onTaskChanged(task: DownloadTask)
    }

    class TaskChangeReceiverImpl(private val mContext: Context, private val listener: TaskListener) :
        BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // An intent without the task extra is ignored.
            val task: DownloadTask = intent?.getParcelableExtra(EXTRA_TASK) ?: return
            listener.onTaskChanged(task)
        }

        fun register() {
            // Uses mContext from construction, not the context passed to onReceive.
            DownloadUtils.registerReceiver(mContext, this, ACTION_TASK_CHANGED)
        }

        fun unregister() {
            DownloadUtils.unregisterReceiver(mContext, this)
        }
    }
}
