/*
 * Keeps an in-memory list of installed apps and their package names. A background scan fills the
 * list when the singleton is first created, and package add and remove broadcasts keep it current
 * after that. Construction registers three receivers. The first watches download task states and
 * may launch the installer for a finished APK. The second patches the list on package events and
 * posts install or remove events on the event bus. The third may start deleting a downloaded file
 * once its app is installed. Lookups before the first scan finishes may find nothing. Get the
 * object through instance or initialize.
 */
package com.brilatia.arya.ui.misc

import android.content.Context
import android.text.TextUtils
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.synetix.components.ultradownloader.misc.taskstate.TaskStateListener
import com.synetix.components.ultradownloader.misc.taskstate.TaskStateReceiver
import com.brilatia.arya.app.App
import com.brilatia.arya.ui.event.AppInstalledStatusEvent
import com.brilatia.arya.ui.misc.analytics.AnalyticsReporter
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import com.brilatia.arya.ui.misc.navigation.AppServiceStarter
import com.brilatia.arya.ui.misc.notify.NotificationConfig
import com.brilatia.arya.ui.misc.notify.NotificationHelper
import com.brilatia.arya.ui.misc.setting.Settings
import com.brilatia.arya.ui.misc.startup.AppLogger
import com.brilatia.arya.ui.misc.update.UpdateManager
import com.brilatia.arya.ui.receiver.AppInstallBroadcastReceiver
import com.brilatia.arya.ui.receiver.CompletedActions
import com.brilatia.arya.ui.receiver.AppInfoActions.AppInfoListener
import com.brilatia.arya.ui.receiver.AppInfoActions.AppInfoReceiver
import com.brilatia.arya.utils.AppSystemUtils
import com.brilatia.arya.utils.IntentUtils
import com.brilatia.arya.utils.bean.AppInfo
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.appinfo.PackageInfoReader
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class AppInstallManager private constructor(val context: Context) {
  private val tag: String by lazy { javaClass.simpleName }
  /**
   * All three receivers are lazy, but init touches each one, so they are built and registered at
   * construction. finalize unregisters these same instances.
   */
  private val downloadListenerLazy: TaskStateReceiver by lazy {
    TaskStateReceiver(context, buildDownloadListener())
  }
  private val installedListenerLazy: AppInfoReceiver by lazy {
    AppInfoReceiver(context, buildInstallListener())
  }
  private val installReceiverLazy: AppInstallBroadcastReceiver.Receiver by lazy {
    buildInstallReceiver(context)
  }

  /**
   * Mirrors the package names of installedApps. A scan rebuilds it, and package events edit it. A
   * name is added on every package-added event, even when no AppInfo can be read for it.
   */
  private val packageNames: ArrayList<String> = ArrayList()
  private val installedApps: ArrayList<AppInfo> = ArrayList()

  /**
   * Returns the backing list itself, not a copy, so callers see every later scan and package
   * event.
   */
  val installedAppList: ArrayList<AppInfo>
    get() = installedApps

  private var scanJob: Job? = null

  /**
   * Clears the companion flag before the scan starts, so the flag reports only this instance's
   * scan.
   */
  init {
    isScanDone = false
    downloadListenerLazy.register()
    installReceiverLazy.register()
    installedListenerLazy.register()
    // The flag turns true and the completion broadcast goes out only after scanInstalledApps
    // returns.
    scanJob = GlobalScope.launch {
      scanInstalledApps()
      isScanDone = true
      CompletedActions.sendCompleted(context)
    }
  }

  protected fun finalize() {
    scanJob?.cancel()
    downloadListenerLazy.unregister()
    installedListenerLazy.unregister()
    installReceiverLazy.unregister()
  }

  /**
   * Try to find installed app by package name
   */
  fun findAppByPackageName(packName: String): AppInfo? {
    // An empty name returns null at once. Otherwise this is a linear search that returns the first
    // entry with that package.
    if (packName.isNotEmpty()) {
      installedApps.forEach {
        if (it.packageName == packName) {
          return it
        }
      }
    }
    return null
  }

  /**
   * Try to find installed app by package name and version
   */
  fun findAppByPackageAndVersion(packName: String, versionCode: Long): AppInfo? {
    val app = findAppByPackageName(packName)
    // The version must match exactly. With version 12 installed, asking for 13 returns null.
    if (app != null && app.versionCode == versionCode) {
      return app
    }
    return null
  }

  /**
   * Scan installed apps
   */
  suspend fun scanInstalledApps(): ArrayList<AppInfo> = withContext(Dispatchers.IO) {
    // The package read blocks, so it runs on the IO dispatcher. The result is the shared
    // installedApps list, not a snapshot.
    suspendCancellableCoroutine<ArrayList<AppInfo>> { continuation ->
      continuation.invokeOnCancellation { continuation.cancel() }
      // Null entries from the reader are dropped before the lists are replaced.
      updateInstalledApps(PackageInfoReader.getInstalledApps(context).filterNotNull())
      continuation.resume(installedApps)
    }
  }

  /**
   * Replaces both lists wholesale and logs every app on its own line, so no entry from an earlier
   * scan survives.
   */
  private fun updateInstalledApps(apps: List<AppInfo>) {
    installedApps.clear()
    packageNames.clear()
    AppLogger.logWithTag(tag, TextUtils.join("\n", apps))
    installedApps.addAll(apps)
    installedApps.forEach {
      packageNames.add(it.packageName)
    }
  }

  private fun buildInstallReceiver(appContext: Context): AppInstallBroadcastReceiver.Receiver {
    return AppInstallBroadcastReceiver.Receiver(appContext, object : AppInstallBroadcastReceiver.PackageEventListener {
      override fun onPackageAdded(packName: String) {
        // Adds the name only if it is missing, which avoids duplicates when the event repeats.
        if (!packageNames.contains(packName)) {
          packageNames.add(packName)
        }
        // An app already in the list produces no event and no service start.
        if (findAppByPackageName(packName) != null) {
          return
        }
        // If no AppInfo can be read, handling stops here, after the name has already been
        // recorded.
        val newApp = PackageInfoReader.getAppInfo(appContext, packName) ?: return
        installedApps.add(newApp)
        // Looks for a download task matching both package and version. The task may be null, and
        // the event carries it either way.
        val updateTask = DownloadManagerHelper.findTaskByPackage(newApp.packageName, newApp.versionCode)
        EventBusHelper.post(AppInstalledStatusEvent(AppInstalledStatusEvent.Status.INSTALL, newApp, updateTask))
        // A disabled app skips the quiet update start but still reaches the task check below.
        if (newApp.isEnabled) {
          AppServiceStarter.startAppUpdateQuietly(appContext)
        }
        // The assist service starts only when a matching download task exists and the
        // install-complete setting is on.
        if (updateTask == null) {
          return
        }
        if (Settings.getInstance().isInstallCompleteShowNotify) {
          AppServiceStarter.startAssistService(appContext, newApp)
        }
      }

      override fun onPackageRemoved(packName: String) {
        // The name is removed even when the app was never in installedApps.
        if (packageNames.contains(packName)) {
          packageNames.remove(packName)
        }
        // For a package that is not in the list, nothing further happens.
        val app = findAppByPackageName(packName) ?: return
        installedApps.remove(app)
        UpdateManager.instance.removeByPackageName(appContext, packName)
        // The notification id comes from the removed app's package and version, so it cancels the
        // one posted for that exact install.
        NotificationHelper.cancel(NotificationConfig.getInstallCompleteNotifyId(app.packageName, app.versionCode))
        val updateTask = DownloadManagerHelper.findTaskByPackage(app.packageName, app.versionCode)
        EventBusHelper.post(AppInstalledStatusEvent(AppInstalledStatusEvent.Status.REMOVE, app, updateTask))
      }
    })
  }

  private fun buildDownloadListener(): TaskStateListener {
    return object : TaskStateListener {
      override fun onTaskStateChanged(task: DownloadTask) {
        // Only a Success task with a valid file path can trigger an install. Always installs every
        // such task. Foreground also requires AppSystemUtils.hasDownloadTasks() to return true.
        if (task.status == DownloadTaskStatus.Success) {
          if (FileUtils.isFilePathValid(task.absolutePath)) {
            val installOption = Settings.getInstance().installOption
            if (installOption == Settings.InstallOption.Always ||
                (installOption == Settings.InstallOption.Foreground && AppSystemUtils.hasDownloadTasks())) {
              IntentUtils.installApkFile(context, task.absolutePath)
            }
          }
        }
        // Reported for every state change, including ones that are not Success.
        AnalyticsReporter.onDownloadTaskChanged(task)
      }
    }
  }

  private fun buildInstallListener(): AppInfoListener {
    return object : AppInfoListener {
      override fun onAppInfo(appInfo: AppInfo) {
        // When there is no matching task, or the task is not Success, nothing happens. Otherwise
        // the file is deleted only if the setting is on, keyed by the task id.
        val task = DownloadManagerHelper.findTaskByPackage(appInfo.packageName, appInfo.versionCode)
        if (task != null) {
          if (task.status != DownloadTaskStatus.Success) {
            return
          }
          val deleteFile = Settings.getInstance().isInstallCompleteDeleteFile
          if (deleteFile) {
            AppServiceStarter.startDeleteFileService(context, task.id)
          }
        }
      }
    }
  }

  companion object {
    var isScanDone = false

    private var sInstance: AppInstallManager? = null

    /**
     * Reads instance only to force the singleton, and with it the scan and receivers, to be
     * created.
     */
    fun initialize() {
      val unused = instance
    }

    val instance: AppInstallManager
      get() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads from each constructing one. The application instance is used as the context.
        if (sInstance == null) {
          synchronized(AppInstallManager::class.java) {
            if (sInstance == null) {
              sInstance = AppInstallManager(App.instance)
            }
          }
        }
        return sInstance!!
      }
  }
}
