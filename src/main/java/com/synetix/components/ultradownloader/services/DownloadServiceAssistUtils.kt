/*
 * Runs the download service's commands: the companion factories build intents with an action and
 * extras, and handleIntent dispatches them to add, resume, pause or delete tasks held in
 * DownloadTaskManager. Each running torrent has a TorrentDownloadTask in TorrentStreamRegistry and
 * its id in TorrentTaskIds, whose canAddTask decides between starting now and reporting a wait.
 * When a task ends, onTaskChanged detaches its stream, frees its id and starts
 * TorrentHelper.nextWaitingTask. The running flag, set by initialize and cleared by destroy, lives
 * in the companion and is shared by all instances.
 */
package com.synetix.components.ultradownloader.services

import android.content.Context
import android.content.Intent
import com.synetix.components.ultradownloader.UltraDownloader
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.DownloadTaskRepository
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.synetix.components.ultradownloader.misc.DownloadNotifier
import com.synetix.components.ultradownloader.misc.TaskCallback
import com.synetix.components.ultradownloader.misc.TaskEventListener
import com.synetix.components.ultradownloader.misc.TaskStateDispatcher
import com.synetix.components.ultradownloader.torrentstream.TorrentDownloadTask
import com.synetix.components.ultradownloader.torrentstream.TorrentHelper
import com.synetix.components.ultradownloader.torrentstream.TorrentStreamRegistry
import com.synetix.components.ultradownloader.torrentstream.TorrentTaskIds
import com.synetix.components.ultradownloader.utils.LogUtils
import com.synetix.components.ultradownloader.utils.StorageUtils

/**
 * The work behind DownloadService: each intent from the companion's factories acts on the tasks
 * in DownloadTaskManager. At most maxDownloadSize torrents run at once; the others wait, and the
 * oldest waiting one starts when a running one ends.
 */
class DownloadServiceAssistUtils(private val service: DownloadService) : TaskCallback {

    /**
     * Built lazily in dependency order: the dispatcher needs the notifier and this class as its
     * TaskCallback, and the event listener reports through the dispatcher.
     */
    private val notifier: DownloadNotifier by lazy { DownloadNotifier(service) }
    private val dispatcher: TaskStateDispatcher by lazy { TaskStateDispatcher(service, notifier, this) }
    private val eventListener: TaskEventListener by lazy { TaskEventListener(service, dispatcher) }

    /**
     * Tasks stored by an earlier run come back, the running ones stopped.
     */
    fun initialize() {
        notifier.init()
        try {
            // The manager is emptied before the reload, so its list is replaced by the stored
            // tasks rather than appended to.
            val result = DownloadTaskRepository.pauseAllTasks()
            DownloadTaskManager.getInstance().clear()
            DownloadTaskManager.getInstance().addTasks(result.allTasks)
            // running is set only after a successful reload, so a keep-alive reports success only
            // once the tasks are loaded.
            running = true
        } catch (e: Exception) {
            LogUtils.debug("initialize failed: ${e.message}")
            UltraDownloader.globalListener?.onFailed()
            // A failed load returns before refresh and leaves running as it was.
            return
        }
        UltraDownloader.downloadListener?.refresh()
        UltraDownloader.globalListener?.onSuccess()
    }

    fun handleIntent(intent: Intent) {
        val id = intent.getStringExtra(EXTRA_TASK_ID) ?: ""
        LogUtils.debug("handleIntent ${intent.action} $id")
        when (intent.action) {
            // A keep-alive answers only while running; before a successful initialize it stays
            // silent.
            ACTION_KEEP_ALIVE -> if (running) UltraDownloader.globalListener?.onSuccess()
            ACTION_START_TASK -> intent.getParcelableExtra<DownloadTask>(EXTRA_TASK)?.let { addTask(it) }
            ACTION_RESUME -> resumeTask(id, intent.getBooleanExtra(EXTRA_RESUME, true))
            ACTION_PAUSE -> pauseTask(id)
            ACTION_DELETE -> deleteTask(id, intent.getBooleanExtra(EXTRA_DELETE_FILE, true))
            // Loops over a copy of the list. Only Stop or Failed tasks are resumed, and each goes
            // through startOrWait, so tasks beyond the slot limit are reported as waiting.
            ACTION_RESUME_ALL -> ArrayList(DownloadTaskManager.getInstance().getTasks()).forEach {
                if (it.status == DownloadTaskStatus.Stop || it.status == DownloadTaskStatus.Failed) {
                    resumeTask(it.id, intent.getBooleanExtra(EXTRA_RESUME, true))
                }
            }
            // The copy is needed here because deleteTask removes each task from the manager's list
            // while the list is being walked.
            ACTION_DELETE_ALL -> ArrayList(DownloadTaskManager.getInstance().getTasks()).forEach {
                deleteTask(it.id, intent.getBooleanExtra(EXTRA_DELETE_FILE, true))
            }
        }
    }

    /**
     * Running torrents are let go; their tasks come back stopped on the next start.
     */
    fun destroy() {
        // Streams are detached but are not removed from TorrentStreamRegistry; only TorrentTaskIds
        // is cleared.
        DownloadTaskManager.getInstance().getTasks().forEach {
            TorrentStreamRegistry.getInstance().getTorrentStream(it.id)?.detach()
        }
        TorrentTaskIds.getInstance().clear()
        notifier.destroy()
        running = false
    }

    /**
     * A task whose id is already listed (the same file of the same asset) is started again in
     * place, unless it is running.
     */
    private fun addTask(newTask: DownloadTask) {
        // The lookup must use the prepared task's id, since the task from the intent may still
        // carry the default empty id.
        val task = TorrentHelper.prepareDownloadTask(newTask)
        val existing = DownloadTaskManager.getInstance().findTask(task.id)
        if (existing == null) {
            DownloadTaskManager.getInstance().addTask(task)
        } else if (TorrentStreamRegistry.getInstance().getTorrentStream(task.id) == null) {
            // update copies the prepared fields into the listed object, so every holder of that
            // object sees the new state; its overwrite flag is not copied and keeps its earlier
            // value.
            existing.update(task)
        } else {
            return
        }
        startOrWait(task.id)
    }

    private fun startOrWait(id: String) {
        // The stream is registered and its id counted before start, so any lookup made during
        // start already finds the stream, and the slot count already includes it.
        if (TorrentTaskIds.getInstance().canAddTask()) {
            val torrentStream = TorrentDownloadTask(service, id, eventListener)
            TorrentStreamRegistry.getInstance().addTorrentStream(id, torrentStream)
            TorrentTaskIds.getInstance().addTaskId(id)
            torrentStream.start()
        } else {
            // No stream is created for a waiting task; it is picked up later by onTaskChanged
            // through nextWaitingTask.
            eventListener.onWait(id)
        }
    }

    private fun resumeTask(id: String, resume: Boolean) {
        val task = DownloadTaskManager.getInstance().findTask(id) ?: return
        if (TorrentStreamRegistry.getInstance().getTorrentStream(id) != null) return
        // resume true clears overwrite, so an earlier forced restart is not repeated on a later
        // resume.
        task.overwrite = !resume
        startOrWait(id)
    }

    private fun pauseTask(id: String) {
        val torrentStream = TorrentStreamRegistry.getInstance().getTorrentStream(id)
        if (torrentStream != null) {
            torrentStream.stop(true)
        } else {
            // Without a stream, only a Waiting task changes; pausing a task that is Stop, Failed
            // or finished does nothing.
            DownloadTaskManager.getInstance().findTask(id)?.let {
                if (it.status == DownloadTaskStatus.Waiting) dispatcher.dispatchStop(it)
            }
        }
    }

    /**
     * The torrent is let go first, so nothing writes the file while it is deleted.
     */
    private fun deleteTask(id: String, deleteFile: Boolean) {
        val task = DownloadTaskManager.getInstance().findTask(id) ?: return
        val torrentStream = TorrentStreamRegistry.getInstance().getTorrentStream(id)
        if (torrentStream != null) {
            torrentStream.detach()
            torrentStream.delete(deleteFile)
        } else if (deleteFile) {
            StorageUtils.deleteFileAt(task.absolutePath)
        }
        dispatcher.dispatchDelete(task)
        DownloadTaskManager.getInstance().removeTask(task)
    }

    /**
     * A task ended: its slot goes to the oldest waiting task.
     */
    override fun onTaskChanged(task: DownloadTask) {
        // The stream is detached and the id freed before the next task is picked, so canAddTask
        // already sees the freed slot when startOrWait runs.
        TorrentStreamRegistry.getInstance().getTorrentStream(task.id)?.detach()
        TorrentTaskIds.getInstance().remove(task.id)
        // At most one task starts per ended task, and nothing happens when no task is waiting.
        TorrentHelper.nextWaitingTask()?.let { startOrWait(it.id) }
    }

    companion object {
        /**
         * ACTION_INIT matches no branch in handleIntent, so an init intent does nothing there.
         */
        private const val ACTION_INIT = "com.synetix.components.ultradownloader.action.INIT"
        private const val ACTION_KEEP_ALIVE = "com.synetix.components.ultradownloader.action.KEEP_ALIVE"
        private const val ACTION_START_TASK = "com.synetix.components.ultradownloader.action.START_TASK"
        private const val ACTION_RESUME = "com.synetix.components.ultradownloader.action.RESUME"
        private const val ACTION_PAUSE = "com.synetix.components.ultradownloader.action.PAUSE"
        private const val ACTION_DELETE = "com.synetix.components.ultradownloader.action.DELETE"
        private const val ACTION_RESUME_ALL = "com.synetix.components.ultradownloader.action.RESUME_ALL"
        private const val ACTION_DELETE_ALL = "com.synetix.components.ultradownloader.action.DELETE_ALL"
        private const val EXTRA_TASK = "com.synetix.components.ultradownloader.extra.TASK"
        private const val EXTRA_TASK_ID = "com.synetix.components.ultradownloader.extra.TASK_ID"
        private const val EXTRA_RESUME = "com.synetix.components.ultradownloader.extra.RESUME"
        private const val EXTRA_DELETE_FILE = "com.synetix.components.ultradownloader.extra.DELETE_FILE"

        /**
         * Volatile, so a write in initialize or destroy is visible to any thread that calls
         * isServiceRunning.
         */
        @Volatile
        private var running = false

        fun isServiceRunning(): Boolean {
            return running
        }

        private fun createIntent(context: Context, action: String): Intent {
            return Intent(context, DownloadService::class.java).setAction(action)
        }

        fun createInitIntent(context: Context): Intent {
            return createIntent(context, ACTION_INIT)
        }

        fun createKeepAliveIntent(context: Context): Intent {
            return createIntent(context, ACTION_KEEP_ALIVE)
        }

        fun createStartTaskIntent(context: Context, task: DownloadTask): Intent {
            return createIntent(context, ACTION_START_TASK).putExtra(EXTRA_TASK, task)
        }

        fun createResumeIntent(context: Context, id: String, resume: Boolean): Intent {
            return createIntent(context, ACTION_RESUME).putExtra(EXTRA_TASK_ID, id).putExtra(EXTRA_RESUME, resume)
        }

        fun createPauseIntent(context: Context, id: String): Intent {
            return createIntent(context, ACTION_PAUSE).putExtra(EXTRA_TASK_ID, id)
        }

        fun createDeleteIntent(context: Context, id: String, deleteFile: Boolean): Intent {
            return createIntent(context, ACTION_DELETE).putExtra(EXTRA_TASK_ID, id).putExtra(EXTRA_DELETE_FILE, deleteFile)
        }

        /**
         * Resume-all and delete-all carry no id; handleIntent walks every listed task instead.
         */
        fun createResumeAllIntent(context: Context, resume: Boolean): Intent {
            return createIntent(context, ACTION_RESUME_ALL).putExtra(EXTRA_RESUME, resume)
        }

        fun createDeleteAllIntent(context: Context, deleteFile: Boolean): Intent {
            return createIntent(context, ACTION_DELETE_ALL).putExtra(EXTRA_DELETE_FILE, deleteFile)
        }
    }
}
