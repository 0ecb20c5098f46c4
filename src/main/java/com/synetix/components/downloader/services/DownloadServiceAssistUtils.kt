/*
 * Runs download tasks for a service. Intents reach handleIntent, which adds, stops or starts
 * tasks. Each task is wrapped in an okdownload task tagged with its id and held in runningTasks
 * while it runs. The shared listener maps okdownload callbacks back to the stored task through
 * DownloadManager.findRecordByTask and turns them into statuses. dispatch is the one place where a
 * status is set, so every change is also saved, shown and broadcast. create must run before
 * handleIntent, and destroy cancels what is still running.
 */
package com.synetix.components.downloader.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.webkit.URLUtil
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import com.synetix.components.downloader.DownloadManager
import com.synetix.components.downloader.db.DownloadTask
import com.synetix.components.downloader.db.DownloadTaskRepository
import com.synetix.components.downloader.db.enums.DownloadTaskStatus
import com.synetix.components.downloader.misc.DownloadTaskChangeReceiver
import com.synetix.components.downloader.misc.TaskQueue
import com.synetix.components.downloader.utils.DebugLog
import com.synetix.components.downloader.utils.DownloadNotifier
import com.synetix.components.downloader.utils.DownloadUtils
import com.synetix.components.downloader.utils.FileUtils
import java.io.File
import java.util.Date

/**
 * The work behind DownloadService: each intent from the companion's factories becomes a task
 * change here, run by okdownload. Every change is stored, shown in the notification and
 * broadcast through DownloadTaskChangeReceiver.
 */
class DownloadServiceAssistUtils(private val service: Service) {

    private val logTag = "DownloadServiceAssist"

    /**
     * Built on first use, which is in create.
     */
    private val notifier: DownloadNotifier by lazy { DownloadNotifier(service) }

    // Running okdownload tasks by task id.
    private val runningTasks = HashMap<String, com.liulishuo.okdownload.DownloadTask>()

    /**
     * Tasks stored by an earlier run come back stopped; the caller's Notifier is told once they
     * are loaded.
     */
    fun create() {
        // Set up before any task can dispatch a status.
        notifier.init()
        val snapshot = DownloadTaskRepository.pauseAll()
        // Cleared first so that tasks from an earlier create in this process are not listed twice.
        TaskQueue.getInstance().clear()
        TaskQueue.getInstance().addTasks(snapshot.allTasks)
        // Set before the Notifier is called, so a listener that asks isServiceRunning there sees
        // true.
        running = true
        DownloadManager.getNotifier()?.notifyChanged()
    }

    fun handleIntent(intent: Intent) {
        DebugLog.logDebug(logTag, "handleIntent ${intent.action}")
        when (intent.action) {
            // A missing extra does nothing, and unknown actions are ignored as well.
            ACTION_ADD_TASK -> intent.getParcelableExtra<DownloadTask>(EXTRA_TASK)?.let { addTask(it) }
            ACTION_STOP_TASK -> intent.getStringExtra(EXTRA_TASK_ID)?.let { stopTask(it) }
            ACTION_START_TASK -> intent.getStringExtra(EXTRA_TASK_ID)?.let {
                startTask(it, intent.getBooleanExtra(EXTRA_RESTART, false))
            }
        }
    }

    fun destroy() {
        runningTasks.values.forEach { it.cancel() }
        // Cleared here, so a taskEnd that arrives later finds no entry to remove.
        runningTasks.clear()
        notifier.destroy()
        running = false
    }

    private fun addTask(task: DownloadTask) {
        // Without a download directory the task is not added at all.
        val directory = FileUtils.getDownloadDirectory() ?: return
        // An empty temp file name falls back to a name guessed from the URL.
        val fileName = task.tempFileName.ifEmpty { URLUtil.guessFileName(task.url, null, null) }
        directory.mkdirs()
        val file = DownloadUtils.getUniqueFile(File(directory, fileName))
        // The id comes from path and URL, so the same URL saved to two different paths gets two
        // ids. The same hash becomes the notification id, giving each task its own notification.
        // Because the hash may be negative, the id may be a string such as "-42".
        val hash = "${file.absolutePath}-${task.url}".hashCode()
        task.id = hash.toString()
        task.notificationId = hash
        task.absolutePath = file.absolutePath
        task.date = Date()
        // Inserted at index 0, so the newest task is listed first.
        TaskQueue.getInstance().insertTask(0, task)
        // enqueue saves the task, with its new id and path, as Waiting before okdownload starts
        // it.
        enqueue(task)
    }

    private fun stopTask(id: String) {
        val okTask = runningTasks[id]
        // A running task is cancelled, and its Stop status comes from taskEnd as CANCELED. A task
        // that is not running is marked Stop at once.
        if (okTask != null) {
            okTask.cancel()
        } else {
            TaskQueue.getInstance().findTask(id)?.let { dispatch(it, DownloadTaskStatus.Stop) }
        }
    }

    /**
     * A task that cannot resume always starts from the first byte. From the first byte, it writes
     * a new file, as a new task does: the old one may still be read (the self-update installs it
     * while it asks for this restart).
     */
    private fun startTask(id: String, restart: Boolean) {
        val task = TaskQueue.getInstance().findTask(id) ?: return
        // A task that is already running is not started a second time.
        if (runningTasks.containsKey(id)) return
        if (restart || !task.resumable) {
            task.absolutePath = DownloadUtils.getUniqueFile(File(task.absolutePath)).absolutePath
            // Removes okdownload's stored progress for a task built on the new path, so none of
            // that progress is resumed.
            OkDownload.with().breakpointStore().remove(createOkTask(task).id)
            // Shows zero progress until the first callback reports the real offset.
            task.downloadedSize = 0
        }
        enqueue(task)
    }

    private fun createOkTask(task: DownloadTask): com.liulishuo.okdownload.DownloadTask {
        val file = File(task.absolutePath)
        // parentFile!! throws if absolutePath has no parent folder.
        val builder = com.liulishuo.okdownload.DownloadTask.Builder(task.url, file.parentFile!!)
            .setFilename(file.name)
            .setPassIfAlreadyCompleted(false)
        task.headers?.forEach { (name, value) -> builder.addHeader(name, value) }
        // The tag carries the component id, so the listener can find the stored task again.
        return builder.build().also { it.tag = task.id }
    }

    private fun enqueue(task: DownloadTask) {
        val okTask = createOkTask(task)
        // Put in the map before enqueue, so even an immediate taskEnd finds it. An earlier entry
        // under the same id is replaced.
        runningTasks[task.id] = okTask
        dispatch(task, DownloadTaskStatus.Waiting)
        okTask.enqueue(listener)
    }

    private fun dispatch(task: DownloadTask, status: DownloadTaskStatus) {
        task.downloadTaskStatus = status
        // Called for every status, progress included.
        DownloadTaskRepository.insertTask(task)
        if (task.showNotification) {
            when (status) {
                DownloadTaskStatus.Success -> notifier.showSuccess(task)
                DownloadTaskStatus.Failed -> notifier.showFailure(task)
                // Stop and Delete remove the notification. Waiting, Preparing, Downloading and
                // Retry update the progress notification.
                DownloadTaskStatus.Stop, DownloadTaskStatus.Delete -> notifier.cancel(task.notificationId)
                else -> notifier.showProgress(task)
            }
        }
        // Broadcast even when no notification is shown.
        DownloadTaskChangeReceiver.send(service, task)
    }

    private val listener = object : DownloadListener1() {
        override fun taskStart(okTask: com.liulishuo.okdownload.DownloadTask, model: Listener1Assist.Listener1Model) {
            // Callbacks for an okdownload task that maps to no stored task are dropped.
            DownloadManager.findRecordByTask(okTask)?.let { dispatch(it, DownloadTaskStatus.Preparing) }
        }

        override fun retry(okTask: com.liulishuo.okdownload.DownloadTask, cause: ResumeFailedCause) {
            DownloadManager.findRecordByTask(okTask)?.let { dispatch(it, DownloadTaskStatus.Retry) }
        }

        override fun connected(okTask: com.liulishuo.okdownload.DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
            // The first report, which carries the offset the task resumes from, is handled like
            // later progress.
            progress(okTask, currentOffset, totalLength)
        }

        override fun progress(okTask: com.liulishuo.okdownload.DownloadTask, currentOffset: Long, totalLength: Long) {
            DownloadManager.findRecordByTask(okTask)?.let {
                it.downloadedSize = currentOffset
                it.totalSize = totalLength
                dispatch(it, DownloadTaskStatus.Downloading)
            }
        }

        override fun taskEnd(
            okTask: com.liulishuo.okdownload.DownloadTask,
            cause: EndCause,
            realCause: Exception?,
            model: Listener1Assist.Listener1Model
        ) {
            val task = DownloadManager.findRecordByTask(okTask) ?: return
            // Removed only if the map still holds this exact okdownload task. A newer entry under
            // the same id is kept.
            if (runningTasks[task.id] === okTask) runningTasks.remove(task.id)
            DebugLog.logDebug(logTag, "taskEnd ${task.id} $cause ${realCause?.message}")
            when (cause) {
                EndCause.COMPLETED -> {
                    // Both sizes are taken from the finished file, so a file of 5242880 bytes sets
                    // both to 5242880. Progress then shows complete even when the server sent no
                    // length.
                    task.totalSize = File(task.absolutePath).length()
                    task.downloadedSize = task.totalSize
                    dispatch(task, DownloadTaskStatus.Success)
                }
                // A cancel from stopTask or destroy is stored as Stop.
                EndCause.CANCELED -> dispatch(task, DownloadTaskStatus.Stop)
                else -> dispatch(task, DownloadTaskStatus.Failed)
            }
        }
    }

    companion object {
        private const val ACTION_ADD_TASK = "com.synetix.components.downloader.action.ADD_TASK"
        private const val ACTION_STOP_TASK = "com.synetix.components.downloader.action.STOP_TASK"
        private const val ACTION_START_TASK = "com.synetix.components.downloader.action.START_TASK"
        private const val EXTRA_TASK = "com.synetix.components.downloader.extra.TASK"
        private const val EXTRA_TASK_ID = "com.synetix.components.downloader.extra.TASK_ID"
        private const val EXTRA_RESTART = "com.synetix.components.downloader.extra.RESTART"

        /**
         * Read by other threads through isServiceRunning. Volatile makes the writes from create
         * and destroy visible to them.
         */
        @Volatile
        private var running = false

        fun isServiceRunning(): Boolean {
            return running
        }

        fun createServiceIntent(context: Context): Intent {
            // An explicit intent for DownloadService. The factories below add an action and extras
            // to it.
            return Intent(context, DownloadService::class.java)
        }

        fun createTaskIntent(context: Context, task: DownloadTask): Intent {
            // The task travels as a Parcelable extra, so the service works on its own copy, not
            // the caller's object.
            return createServiceIntent(context).setAction(ACTION_ADD_TASK).putExtra(EXTRA_TASK, task)
        }

        fun createStopIntent(context: Context, id: String): Intent {
            return createServiceIntent(context).setAction(ACTION_STOP_TASK).putExtra(EXTRA_TASK_ID, id)
        }

        fun createStartIntent(context: Context, id: String, restart: Boolean): Intent {
            // restart set to true forces a new file and a start from the first byte, even for a
            // task that could resume.
            return createServiceIntent(context).setAction(ACTION_START_TASK).putExtra(EXTRA_TASK_ID, id)
                .putExtra(EXTRA_RESTART, restart)
        }
    }
}
