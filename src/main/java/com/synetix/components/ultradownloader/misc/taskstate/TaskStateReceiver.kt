/*
 * Adapts TaskChangeReceiver to the TaskStateListener interface: an anonymous TaskChangeListener
 * forwards every received task unchanged, so registration and null filtering come from the parent
 * class.
 */
package com.synetix.components.ultradownloader.misc.taskstate

import android.content.Context
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.misc.TaskStateBroadcaster

/**
 * TaskStateBroadcaster's receiver, handing each changed task to a TaskStateListener.
 */
class TaskStateReceiver(mContext: Context, listener: TaskStateListener) :
    TaskStateBroadcaster.TaskChangeReceiver(mContext, object : TaskStateBroadcaster.TaskChangeListener {
        override fun onTaskChanged(task: DownloadTask) {
            listener.onTaskStateChanged(task)
        }
    })
