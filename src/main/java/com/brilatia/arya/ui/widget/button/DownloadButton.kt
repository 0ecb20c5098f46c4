/*
 * Drives a single app-market action button. Each bind method clears prior state, checks one data
 * source (install records, existing download tasks, the update list or the app's state) and picks
 * a label plus a State. onClick then dispatches on that State to launch, install, start, stop or
 * resume a download, request an update, or open a URL. A bind must come first, because a null
 * state makes every click do nothing. The binds share one priority: an installed matching version
 * wins, then an existing download task, then update-list or app-state checks. Every bind that sets
 * a state registers the button itself as its click listener.
 */
package com.brilatia.arya.ui.widget.button

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.synetix.components.appmarket.core.misc.AppState
import com.synetix.components.appmarket.core.misc.getAppState
import com.synetix.components.appmarket.core.model.AppDetail
import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.appmarket.core.model.AppUpdate
import com.synetix.components.appmarket.core.model.OfficialAppUpdate
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.brilatia.arya.R
import com.brilatia.arya.app.getDownloadParams
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.event.AppInstalledStatusEvent
import com.brilatia.arya.ui.event.TorrentAssetStatusEvent
import com.brilatia.arya.ui.misc.ActivityStackManager
import com.brilatia.arya.ui.misc.AppInstallManager
import com.brilatia.arya.ui.misc.api.PackageUpdateNotifier
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import com.brilatia.arya.ui.misc.download.DownloadTaskBundle
import com.brilatia.arya.ui.misc.download.DownloadTasks
import com.brilatia.arya.ui.misc.update.UpdateManager
import com.brilatia.arya.utils.IntentUtils
import com.brilatia.arya.utils.bean.AppInfo
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.progress.FormatUtils

import kotlinx.coroutines.launch

class DownloadButton : StateButton, View.OnClickListener {
    private lateinit var mContext: Context
    /**
     * Action chosen by the last bind; null means nothing has been bound since reset, and onClick
     * then returns at once.
     */
    private var state: State? = null
    private var downloadTask: DownloadTask? = null
    private var appDetail: AppDetail? = null
    private var installedApp: AppInfo? = null
    /**
     * Digest used by the open and enqueue actions. Only bindTorrentAssetStatus sets it directly;
     * otherwise onClick fills it lazily and keeps it until the next reset.
     */
    private var appInfo: AppDigest? = null
    private var appVersion: OfficialAppUpdate? = null
    private var appUpdate: AppUpdate? = null
    private var simpleAppInfo: SimpleAppInfo? = null

    private var isUpdate: Boolean = false

    /**
     * Actions the button can take. DEFAULT, TORRENT_ASSET_START and TORRENT_ASSET_SUCCESS have no
     * branch in onClick, so clicking in those states does nothing.
     */
    enum class State {
        DEFAULT, OPEN, INSTALL, STOP, RESUME, Expired,
        NORMAL_DOWNLOAD, DETAIL_DOWNLOAD, OUTSIDE_DOWNLOAD,
        HISTORY_DOWNLOAD, TORRENT_ASSET_START, TORRENT_ASSET_SUCCESS, TORRENT_ASSET_FAILED,
        AppUpdate, AppDetailUpdate, PreRegister, REQ_UPDATE_APP_DETAIL, GpBuy
    }

    /**
     * Every constructor stores the context, so the lateinit mContext is always set before any bind
     * or click reads strings or starts intents from it.
     */
    constructor(mContext: Context) : super(mContext) {
        this.mContext = mContext
    }

    constructor(mContext: Context, attrs: AttributeSet?) : super(mContext, attrs) {
        this.mContext = mContext
    }

    constructor(mContext: Context, attrs: AttributeSet?, defStyle: Int) : super(mContext, attrs, defStyle) {
        this.mContext = mContext
    }

    /**
     * Clears every binding so nothing from a previous item leaks into the next; every bind calls
     * this first. Because bindDownloadTask also calls it, a bind that delegates to it loses the
     * fields it set before the call.
     */
    private fun reset() {
        state = null
        downloadTask = null
        appDetail = null
        appInfo = null
        appVersion = null
        installedApp = null
        appUpdate = null
        simpleAppInfo = null

        isUpdate = false
    }

    /**
     * Binds from a lightweight record keyed by versionId. A matching installed version gives OPEN;
     * otherwise an existing task for that versionId decides the state; otherwise membership in the
     * update list gives AppDetailUpdate, and anything else gives DEFAULT.
     */
    fun bindSimpleAppInfo(simpleAppInfo: SimpleAppInfo) {
        reset()
        this.simpleAppInfo = simpleAppInfo
        val packageName = simpleAppInfo.packageName
        val versionCode = simpleAppInfo.versionCode
        val versionId = simpleAppInfo.versionId
        // 1. whether the app is installed
        installedApp = AppInstallManager.instance.findAppByPackageAndVersion(packageName, versionCode)
        if (installedApp != null) {
            setText(mContext.getString(R.string.open))
            state = State.OPEN
        } else {
            // 2. whether the downloadTask exists
            val task = DownloadManagerHelper.findTaskByVersionId(versionId)
            if (task != null) {
                // The reset inside clears simpleAppInfo, so clicks then act only on the task.
                bindDownloadTask(task)
            } else {
                // 3. whether an update exists in update list
                val update = UpdateManager.instance.containsVersionId(versionId)
                if (update) {
                    setText(mContext.getString(R.string.update))
                    state = State.AppDetailUpdate
                } else {
                    setText(mContext.getString(R.string.default_button_unknown))
                    state = State.DEFAULT
                }
            }
        }
        this.setOnClickListener(this)
    }

    /**
     * When the detail has no digest, nothing is bound and no listener is set here, so state stays
     * null. Without an install or task, AppState picks the action: Download gives DETAIL_DOWNLOAD,
     * labeled update or install by update-list membership; PreRegister and Price open a store URL;
     * ReqUpdate requests an update.
     */
    fun bindAppDetail(appDetail: AppDetail) {
        reset()
        this.appDetail = appDetail
        val appDigest = appDetail.appDigest
        if (appDigest != null) {
            val packageName = appDigest.packageName
            val versionCode = appDigest.versionCode
            // 1. whether the app is installed
            installedApp = AppInstallManager.instance.findAppByPackageAndVersion(packageName, versionCode)
            if (installedApp != null) {
                setText(mContext.getString(R.string.open))
                state = State.OPEN
            } else {
                // 2. whether the downloadTask exists
                val task = DownloadManagerHelper.findTaskByAppDigest(appDigest)
                val appState = appDetail.getAppState()
                if (task != null) {
                    // Task state takes precedence over AppState; the reset inside clears
                    // appDetail, so the pre-register, buy and request-update actions are not
                    // offered while a task exists.
                    bindDownloadTask(task)
                } else {
                    if (appState == AppState.Download) {
                        // 3. whether an update exists in update list
                        if (UpdateManager.instance.containsDigest(appDigest)) {
                            setText(mContext.getString(R.string.update))
                        } else {
                            setText(mContext.getString(R.string.install))
                        }
                        state = State.DETAIL_DOWNLOAD
                    } else if (appState == AppState.PreRegister) {
                        setText(mContext.getString(R.string.pre_register))
                        state = State.PreRegister
                    } else if (appState == AppState.ReqUpdate) {
                        setText(mContext.getString(R.string.req_update))
                        state = State.REQ_UPDATE_APP_DETAIL
                    } else if (appState == AppState.Price) {
                        setText(mContext.getString(R.string.buy))
                        state = State.GpBuy
                    } else {
                        setText(mContext.getString(R.string.default_button_unknown))
                        state = State.DEFAULT
                    }
                }
            }
            this.setOnClickListener(this)
        }
    }

    /**
     * Binds an official version. Without an install or task, both label branches choose
     * HISTORY_DOWNLOAD and differ only in showing update versus install.
     */
    fun bindAppVersion(appVersion: OfficialAppUpdate) {
        reset()
        this.appVersion = appVersion
        val appDigest = appVersion.appDigest
        if (appDigest != null) {
            val packageName = appDigest.packageName
            val versionCode = appDigest.versionCode
            // 1. whether the app is installed
            installedApp = AppInstallManager.instance.findAppByPackageAndVersion(packageName, versionCode)
            if (installedApp != null) {
                setText(mContext.getString(R.string.open))
                state = State.OPEN
            } else {
                // 2. whether the downloadTask exists
                val task = DownloadManagerHelper.findTaskByAppDigest(appDigest)
                if (task != null) {
                    bindDownloadTask(task)
                } else {
                    // 3. whether an update exists in update list
                    if (UpdateManager.instance.containsDigest(appDigest)) {
                        setText(mContext.getString(R.string.update))
                        state = State.HISTORY_DOWNLOAD
                    } else {
                        setText(mContext.getString(R.string.install))
                        state = State.HISTORY_DOWNLOAD
                    }
                }
            }
            this.setOnClickListener(this)
        }
    }

    /**
     * Binds an update-list entry. With no install and no task, the button always offers update and
     * AppUpdate, which downloads from this entry on click.
     */
    fun bindAppUpdate(appUpdate: AppUpdate) {
        reset()
        this.appUpdate = appUpdate
        isUpdate = true
        val appDigest = appUpdate.appDigest
        if (appDigest != null) {
            val packageName = appDigest.packageName
            val versionCode = appDigest.versionCode
            // 1. whether the app is installed
            installedApp = AppInstallManager.instance.findAppByPackageAndVersion(packageName, versionCode)
            if (installedApp != null) {
                setText(mContext.getString(R.string.open))
                state = State.OPEN
            } else {
                // 2. whether the downloadTask exists
                val task = DownloadManagerHelper.findTaskByAppDigest(appDigest)
                if (task != null) {
                    // Passing true makes the Success-without-file, Failed and Delete task states
                    // read update instead of install.
                    bindDownloadTask(task, isUpdate = true)
                } else {
                    setText(mContext.getString(R.string.update))
                    state = State.AppUpdate
                }
            }
            this.setOnClickListener(this)
        }
    }

    /**
     * Reacts to an install or removal event without re-querying install records. INSTALL gives
     * OPEN, and the package is later taken from the detail's digest because installedApp stays
     * null. REMOVE gives DETAIL_DOWNLOAD. Any other status leaves state null, so clicks are
     * ignored.
     */
    fun onAppInstalledStatus(appDetail: AppDetail, status: AppInstalledStatusEvent.Status) {
        reset()
        this.appDetail = appDetail
        when (status) {
            AppInstalledStatusEvent.Status.INSTALL -> {
                setText(mContext.getString(R.string.open))
                state = State.OPEN
            }

            AppInstalledStatusEvent.Status.REMOVE -> {
                setText(mContext.getString(R.string.install))
                state = State.DETAIL_DOWNLOAD
            }

            else -> {}
        }
        this.setOnClickListener(this)
    }

    /**
     * Maps the task status to a label and state. Waiting, Start and TorrentReady show 0% and
     * Downloading shows progress, all as STOP so a click stops the task. Stop offers resume.
     * Success depends on install and file presence. Failed and Delete restart through
     * NORMAL_DOWNLOAD, and AssetsExpire re-enqueues.
     */
    fun bindDownloadTask(downloadTask: DownloadTask, isUpdate: Boolean = false) {
        reset()
        this.isUpdate = true
        this.downloadTask = downloadTask

        val buttonText: String
        if (downloadTask.status == DownloadTaskStatus.Waiting) {
            buttonText = "0%"
            state = State.STOP
        } else if (downloadTask.status == DownloadTaskStatus.Start) {
            buttonText = "0%"
            state = State.STOP
        } else if (downloadTask.status == DownloadTaskStatus.TorrentReady) {
            buttonText = "0%"
            state = State.STOP
        } else if (downloadTask.status == DownloadTaskStatus.Downloading) {
            // Capped at 99, so if getPercentage yields 100 for 1000 of 1000 bytes while the status
            // is still Downloading, the label reads 99% until Success arrives.
            var percent = FormatUtils.getPercentage(downloadTask.downloadedSize, downloadTask.totalSize)
            if (percent > 99) {
                percent = 99
            }
            buttonText = "$percent%"
            state = State.STOP
        } else if (downloadTask.status == DownloadTaskStatus.Stop) {
            buttonText = mContext.getString(R.string.continue_)
            state = State.RESUME
        } else if (downloadTask.status == DownloadTaskStatus.Success) {
            val downloadParams = downloadTask.getDownloadParams()
            // Missing download params fall back to an empty package name and version 0 for the
            // install lookup.
            val packageName = downloadParams?.appDigest?.packageName ?: ""
            val versionCode = downloadParams?.appDigest?.versionCode ?: 0L
            // 1. whether the app is installed
            installedApp = AppInstallManager.instance.findAppByPackageAndVersion(packageName, versionCode)
            if (installedApp != null) {
                buttonText = mContext.getString(R.string.open)
                state = State.OPEN
            } else {
                // Downloaded but not installed: if the file still exists the button offers
                // install; otherwise it offers a fresh download of the same task.
                if (FileUtils.isFilePathValid(downloadTask.absolutePath)) {
                    buttonText = mContext.getString(R.string.install)
                    state = State.INSTALL
                } else {
                    buttonText = if (isUpdate) {
                        mContext.getString(R.string.update)
                    } else {
                        mContext.getString(R.string.install)
                    }
                    state = State.NORMAL_DOWNLOAD
                }
            }
        } else if (downloadTask.status == DownloadTaskStatus.Failed) {
            buttonText = if (isUpdate) {
                mContext.getString(R.string.update)
            } else {
                mContext.getString(R.string.install)
            }
            state = State.NORMAL_DOWNLOAD
        } else if (downloadTask.status == DownloadTaskStatus.AssetsExpire) {
            buttonText = mContext.getString(R.string.expired)
            state = State.Expired
        } else if (downloadTask.status == DownloadTaskStatus.Delete) {
            buttonText = if (isUpdate) {
                mContext.getString(R.string.update)
            } else {
                mContext.getString(R.string.install)
            }
            state = State.NORMAL_DOWNLOAD
        } else {
            // Any other status leaves state null after reset, so the blank button ignores clicks.
            buttonText = ""
        }
        this.text = buttonText
        this.setOnClickListener(this)
    }

    /**
     * Uses the event's digest as appInfo directly. Start and Success both show waiting and do
     * nothing on click, while FAILED shows install and re-enqueues the digest.
     */
    fun bindTorrentAssetStatus(torrentAssetStatusEvent: TorrentAssetStatusEvent) {
        reset()
        appInfo = torrentAssetStatusEvent.appDigest
        val text = when (torrentAssetStatusEvent.status) {
            TorrentAssetStatusEvent.Status.Start -> {
                state = State.TORRENT_ASSET_START
                mContext.getString(R.string.waiting)
            }

            TorrentAssetStatusEvent.Status.Success -> {
                state = State.TORRENT_ASSET_SUCCESS
                mContext.getString(R.string.waiting)
            }

            TorrentAssetStatusEvent.Status.FAILED -> {
                state = State.TORRENT_ASSET_FAILED
                mContext.getString(R.string.install)
            }
        }
        this.text = text
        this.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (state == null) return

        // Read once up front because the Expired branch downloads from the task's stored digest
        // rather than appInfo.
        val downloadParams = downloadTask?.getDownloadParams()
        // Fill appInfo in a fixed order: detail digest, then task params, then version digest. For
        // example, after bindAppVersion with no task, appDetail and downloadTask are null, so
        // appVersion's digest is used.
        if (appInfo == null) {
            if (appDetail != null) {
                appInfo = appDetail?.appDigest
            } else if (downloadTask != null) {
                appInfo = downloadParams?.appDigest
            } else if (appVersion != null) {
                appInfo = appVersion?.appDigest
            }
        }
        when (state) {
            State.OPEN -> {
                // Prefer the installed record's package name and fall back to the digest's. An
                // empty or missing name launches nothing.
                val packageName = if (installedApp != null) installedApp?.packageName else appInfo?.packageName
                if (!packageName.isNullOrEmpty()) {
                    IntentUtils.launchApp(mContext, packageName)
                }
            }

            State.INSTALL -> {
                downloadTask?.let {
                    // The file is checked again at click time because it may have been removed
                    // after binding.
                    if (FileUtils.isFilePathValid(it.absolutePath)) {
                        IntentUtils.installApkFile(mContext, it.absolutePath)
                    }
                }
            }

            State.NORMAL_DOWNLOAD -> {
                // Restarts from the task's own data; if no bundle can be built from it, nothing
                // happens.
                downloadTask?.let { task ->
                    DownloadTaskBundle.fromDownloadTask(task)?.let {
                        DownloadManagerHelper.startDownload(mContext, it)
                    }
                }
            }

            State.DETAIL_DOWNLOAD -> {
                appDetail?.let { detail ->
                    DownloadTaskBundle.fromAppDetail(detail)?.let {
                        DownloadManagerHelper.startDownload(mContext, it)
                    }
                }
            }

            State.HISTORY_DOWNLOAD -> {
                appVersion?.let { version ->
                    DownloadTaskBundle.fromAppVersion(version)?.let {
                        DownloadManagerHelper.startDownload(mContext, it)
                    }
                }
            }

            // STOP and RESUME act on the bound task by its id.
            State.STOP -> {
                downloadTask?.let {
                    DownloadManagerHelper.stopTask(mContext, it.id)
                }
            }

            State.RESUME -> {
                downloadTask?.let {
                    DownloadManagerHelper.startTask(mContext, it.id)
                }
            }

            // Enqueues from appInfo, which onClick may have filled from the detail, task or
            // version above.
            State.OUTSIDE_DOWNLOAD -> {
                appInfo?.let {
                    DownloadTasks.enqueueDownload(mContext, it)
                }
            }

            State.TORRENT_ASSET_FAILED -> {
                appInfo?.let {
                    DownloadTasks.enqueueDownload(mContext, it)
                }
            }

            State.Expired -> {
                downloadParams?.appDigest?.let {
                    DownloadTasks.enqueueDownload(mContext, it)
                }
            }

            State.AppUpdate -> {
                appUpdate?.let { app ->
                    DownloadTaskBundle.fromAppUpdate(app)?.let {
                        DownloadManagerHelper.startDownload(mContext, it)
                    }
                }
            }

            State.AppDetailUpdate -> {
                // The update entry is looked up at click time by versionId. A missing or empty id,
                // or no matching entry, does nothing.
                val versionId = simpleAppInfo?.versionId
                if (versionId.isNullOrEmpty()) return
                UpdateManager.instance.findByVersionId(versionId)?.let { app ->
                    DownloadTaskBundle.fromAppUpdate(app)?.let {
                        DownloadManagerHelper.startDownload(mContext, it)
                    }
                }
            }

            State.REQ_UPDATE_APP_DETAIL -> {
                val pkg = appDetail?.appDigest?.packageName
                if (pkg.isNullOrEmpty()) return
                // The update request runs in the top activity's coroutine scope. If there is no
                // top scope, nothing is sent.
                ActivityStackManager.getInstance().getTopScope()?.launch {
                    PackageUpdateNotifier.notifyUpdate(mContext, pkg)
                }
            }

            // PreRegister and GpBuy both open a store detail URL from the app detail and skip a
            // null or empty URL.
            State.PreRegister -> {
                appDetail?.preRegister?.gpDetailUrl?.let {
                    if (it.isNotEmpty()) {
                        IntentUtils.openUrl(mContext, it)
                    }
                }
            }

            State.GpBuy -> {
                appDetail?.appPrice?.gpDetailUrl?.let {
                    if (it.isNotEmpty()) {
                        IntentUtils.openUrl(mContext, it)
                    }
                }
            }

            else -> {}
        }
    }
}
