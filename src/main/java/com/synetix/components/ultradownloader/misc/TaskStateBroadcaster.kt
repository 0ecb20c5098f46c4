/*
 * Publishes task state changes as local broadcasts and provides a receiver that unpacks them. Each
 * broadcast carries a snapshot built with update, so a receiver sees the state at send time rather
 * than the live task. Registry lets the receivers here and in TaskFileHelper be registered and
 * unregistered through one interface.
 */
package com.synetix.components.ultradownloader.misc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.utils.SystemUtils

/**
 * The in-process broadcast of a task's new state, sent by TaskStateDispatcher on every change.
 */
object TaskStateBroadcaster {

    const val ACTION_TASK_CHANGED = "com.synetix.components.ultradownloader.action.TASK_CHANGED"
    const val EXTRA_TASK = "com.synetix.components.ultradownloader.extra.TASK"

    /**
     * Sends a copy: the task goes on changing before the broadcast is delivered.
     */
    fun broadcast(context: Context, task: DownloadTask) {
        val intent = Intent(ACTION_TASK_CHANGED)
        // overwrite stays false in the copy, since update does not carry it.
        intent.putExtra(EXTRA_TASK, DownloadTask().also { it.update(task) })
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * A receiver that its owner registers and unregisters with its own lifecycle.
     */
    interface Registry {
        fun register()

        fun unregister()
    }

    interface TaskChangeListener {
        fun onTaskChanged(task: DownloadTask)
    }

    open class TaskChangeReceiver(private val mContext: Context, private val listener: TaskChangeListener) :
        BroadcastReceiver(), Registry {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Intents without a task are dropped before the listener is called.
            val task: DownloadTask = intent?.getParcelableExtra(EXTRA_TASK) ?: return
            listener.onTaskChanged(task)
        }

        override fun register() {
            SystemUtils.registerReceiver(mContext, this, ACTION_TASK_CHANGED)
        }

        override fun unregister() {
            SystemUtils.unregisterReceiver(mContext, this)
        }
    }
}
