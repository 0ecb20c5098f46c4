/*
 * Checks a remote endpoint for a newer client build and, depending on the reply, downloads it,
 * shows the update dialog or starts the installer. One shared instance is filled by init, which
 * must run first because most fields are lateinit. checkUpdate then runs requestUpdate and
 * handleResponse, which gate on version and beta rollout and choose a path by source platform. The
 * download path goes through download, dispatchUpdate and downloadInBackground, whose receiver
 * tracks task status and on success passes the file to onDownloadReady and install. State lives
 * both in downloadTask and in the shared preference keys task_id, update_beta and update_type, so
 * later checks can resume or skip work.
 */
package com.synetix.components.clientupdate

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.widget.Toast
import com.apkfuns.logutils.LogUtils
import com.synetix.components.clientupdate.UpdateDialogActivity.DownloadListener
import com.synetix.components.clientupdate.UpdateInfo as DataInfo
import com.synetix.components.clientupdate.network.ApiRequest
import com.synetix.components.clientupdate.network.NetworkUtils
import com.synetix.components.clientupdate.network.ResultCallback
import com.synetix.components.clientupdate.network.model.ApiResponse
import com.synetix.components.clientupdate.network.model.UpdateInfo
import com.synetix.components.downloader.DownloadManager
import com.synetix.components.downloader.db.DownloadTask
import com.synetix.components.downloader.db.Extras
import com.synetix.components.downloader.db.enums.DownloadTaskStatus
import com.synetix.components.downloader.misc.DownloadTaskChangeReceiver
import com.synetix.components.downloader.misc.Notifier
import com.synetix.components.downloader.utils.DownloadUtils
import com.brilatia.components.installer.ApkInstaller
import com.brilatia.components.installer.inter.InstallListener
import com.brilatia.components.installer.model.InstallTask
import com.brilatia.components.installer.model.Options
import com.brilatia.components.installer.ui.InstallApksActivity
import com.brilatia.components.installer.utils.SharedPrefsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32

/**
 * Reached only through getInstance because the constructor is private, so every caller shares one
 * downloadTask and one receiver field.
 */
class UpdateManager2 private constructor() {


    /**
     * Assigned only by init; requestUpdate checks isInitialized on it and returns early when init
     * was never called.
     */
    private lateinit var updateOptions: UpdateParams

    /**
     * Needed only to start the download service in download, which returns without doing anything
     * if this was never set.
     */
    private lateinit var application: Application
    private lateinit var ctx: Context

    /**
     * 下载任务
     */
    var downloadTask: DownloadTask? = null

    /**
     * Reassigned by registerReceiver for each background download; unregisterReceiver only runs
     * from inside that receiver's callback, so it is always set by then.
     */
    private lateinit var downloadTaskChangeReceiver: DownloadTaskChangeReceiver.TaskChangeReceiverImpl

    companion object {

        /**
         * Read by checkUpdate to switch logging and downloader debug output, so changing it after
         * init affects only later checks.
         */
        private var debugMode = false

        fun isDebug(): Boolean {
            return debugMode
        }

        /**
         * Marked JvmStatic so Java callers can reach it without going through Companion; it only
         * forwards to setDebug.
         */
        @JvmStatic
        fun setDebugEnabled(e: Boolean) {
            setDebug(e)
        }


        /**
         * Built on the first getInstance call; synchronized lazy creation yields a single instance
         * even when threads race.
         */
        private val singleton by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { UpdateManager2() }



        fun setDebug(debug: Boolean) {
            debugMode = debug
        }

        fun getInstance() = singleton


    }


    /**
     * 初始化并检查更新
     */
    fun init(application: Application, ctx: Context, updateOptions: UpdateParams) {
        // All three fields are set before checkUpdate because everything it calls reads them.
        this.ctx = ctx
        this.application = application
        this.updateOptions = updateOptions
        checkUpdate()
    }

    /**
     * Connect, read and write timeouts are each 10 seconds, with retry on connection failure; used
     * only when download must start the download service.
     */
    private fun createOkHttpBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
    }

    private fun checkUpdate() {
        // On SDK levels above Q, a non-empty xapk path stored by the installer activity makes the
        // whole check return before any logging or network work.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val xapkPath = InstallApksActivity.getXapkPath(ctx)
            if (!TextUtils.isEmpty(xapkPath)) {
                return
            }
        }

        LogUtils.getLogConfig().configAllowLog(debugMode)
        LogUtils.getLogConfig().configTagPrefix("ClientUpdateLog")

        DownloadManager.setDebugMode(debugMode)

        // Only types 1 and 2 send a request; -1 returns explicitly, and any other value also falls
        // through without a request.
        when (NetworkUtils.getNetworkType(ctx)) {
            -1 -> {
                //无网络连接
                return
            }
            1->{
                requestUpdate()
            }
            2->{
                requestUpdate()
            }
        }

    }

    private fun requestUpdate() {

        if (!::updateOptions.isInitialized) {
            return
        }


        /**
         * 读取缓存中保存的 downloadTask
         */
        val id = SharedPrefsHelper.getDefault(ctx).getString("task_id")
        // Restores the task id saved by the receiver so isDownloading can see a download begun in
        // an earlier session.
        if (!TextUtils.isEmpty(id)) {
            downloadTask = DownloadManager.findTaskById(id)
        }


        //正在下载时不检查更新
        if (isDownloading()) {
            // A restored task still in Downloading status stops a second check from starting.
            return
        }
        /**
         * 构造请求参数
         */
        val que = "?project=${if (updateOptions.isAutoDownload()) updateOptions.getProjectName()+"_beta" else updateOptions.getProjectName()}" +
                "&" + "isBeta=${updateOptions.isAutoDownload()}"

        // With auto-download on and project name "demo", the query becomes
        // ?project=demo_beta&isBeta=true; otherwise ?project=demo&isBeta=false. Errors are only
        // logged.
        ApiRequest.ApiRequestBuilder<String, ApiResponse>()
            .setUrl(updateOptions.url + que)
            .setClientInfo(updateOptions.getClientInfo())
            .setBody("")
            .setListener(object : ResultCallback<ApiResponse> {
                override fun onSuccess(res: ApiResponse) {
                    LogUtils.d(res.result?.data?.updateType ?: "null")
                    handleResponse(res)
                }

                override fun onError(status: String, msg: String) {
                    LogUtils.d(msg)
                }

            })
            .build().send(ctx)
    }


    private fun handleResponse(response: ApiResponse) {

        // A response lacking result or data is dropped without any message.
        response.result?.data?.let { data ->
            if (!isNewerVersion(data)) {
                // The "already latest" toast appears only when dialogs are enabled; the version
                // mismatch is logged either way.
                if (updateOptions.isShowDialog()) {
                    Toast.makeText(
                        ctx,
                        R.string.client_update_already_latest_version,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                LogUtils.d("server versionCode =${data.versionCode},but app versionCode=${updateOptions.getVersionCode()}")
                return
            }


            /**
             * this version if or not update beta
             *  是否允许进入灰度名单
             */
            if (!isBetaAllowed(data)) {
                return
            }


            // A null source or an unrecognised platform does nothing. "app" downloads with no
            // listener, while "other" and "market" show the dialog only when otherUrl is present.
            data.source?.let {
                when (it.platform) {
                    "app" -> {//跳转至下载
                        download(ctx, data)
                    }

                    "other" -> {
                        it.otherUrl?.let { url ->
                            //其他下载渠道
                            UpdateDialogActivity.show(ctx, buildInfo(data, url), updateOptions.locale)
                        }

                    }

                    "market" -> {
                        //市场跳转
                        it.otherUrl?.let { url ->
                            UpdateDialogActivity.show(ctx, buildInfo(data, url), updateOptions.locale)
                        }
                    }
                }
            }
        }


    }


    /**
     * Force updates and a 100 percent rollout always pass. Otherwise a decision stored earlier is
     * reused, and only when none is stored is a new one rolled and saved.
     */
    private fun isBetaAllowed(data: UpdateInfo): Boolean {
        if (data.isForceUpdate) {
            return true
        }


        if (data.betaPercent == 100) {
            LogUtils.d("update beta percent = ${data.betaPercent}")
            //允许所有人更新
            return true
        }

        val update_beta =
            SharedPrefsHelper.getDefault(ctx)
                .getInt("update_beta")
        // -1 means no stored decision. A stored 100 means allowed; any other stored value means
        // refused.
        if (update_beta != -1) {
            LogUtils.d("local update beta = ${update_beta == 100}")
            return update_beta == 100
        }


        // CRC32 of a fresh random UUID gives a pseudo-random roll in 0..99. With betaPercent 30, a
        // roll of 17 passes and stores 100, while 45 fails and stores 30, so later checks keep
        // refusing until onInstallFailed resets the key to -1.
        val crc32 = CRC32()
        crc32.update(UUID.randomUUID().toString().toByteArray(Charsets.UTF_8))
        val randomBeta =
            crc32.value % 100 < data.betaPercent

        LogUtils.d("update beta percent =${data.betaPercent}, random beta=$randomBeta")
        SharedPrefsHelper.getDefault(ctx)
            .put("update_beta", if (randomBeta) 100 else data.betaPercent)
        return randomBeta
    }


    /**
     * 触发下载任务
     *
     * @param ctx       app 上下文
     * @param listener -监听
     */
    fun download(ctx: Context, data: UpdateInfo, listener: DownloadListener? = null) {

        // If the download service already runs, dispatch happens at once; otherwise it waits for
        // the init callback.
        if (DownloadManager.isServiceRunning()) {
            LogUtils.d("download already init Success ")
            dispatchUpdate(ctx, data, listener)
        } else {
            LogUtils.d("download initial ing ... ")
            if (!::application.isInitialized) {
                return
            }
            // Dispatch is deferred to notifyChanged so it runs only after the download manager
            // reports it is ready.
            DownloadManager.init(application, createOkHttpBuilder(), object : Notifier {
                override fun notifyChanged() {
                    dispatchUpdate(ctx, data, listener)
                }
            })
        }

    }

    /**
     * 分发下载流程
     */
    private fun dispatchUpdate(
        ctx: Context,
        data: UpdateInfo,
        listener: DownloadListener?
    ) {

        // Loads the persisted task first so skipIfDownloaded, isDownloadComplete and buildInfo see
        // a download from a previous session.
        loadTask(ctx)

        // first_download starts a background download unless it is forced with no listener, in
        // which case the dialog is shown instead. Other types download only when a listener is
        // given and otherwise show the dialog.
        if (TextUtils.equals("first_download", data.updateType)) {

            /**
             *1.是否已经下载过新版本并且准备就绪
             */
            if (skipIfDownloaded(data)) {
                return
            }

            /**
             * 如果是强制更新且没有监听
             */
            if (data.isForceUpdate && listener == null) {

                // A forced update with no listener shows the dialog and never starts a background
                // download from here.
                data.source?.url?.let {
                    UpdateDialogActivity.show(ctx, buildInfo(data, it), updateOptions.locale)
                }
                return
            }

            // A null listener still downloads; progress and completion are then only logged and
            // handled through onDownloadReady.
            downloadInBackground(ctx, data, listener)
        } else {
            /**
             *1.是否已经下载过新版本并且准备就绪
             */
            if (skipIfDownloaded(data)) {
                return
            }

            // A caller-supplied listener means the caller shows progress itself, so no dialog is
            // opened.
            if (listener != null) {
                downloadInBackground(ctx, data, listener)
                return
            }

            data.source?.url?.let {
                UpdateDialogActivity.show(ctx, buildInfo(data, it), updateOptions.locale)
            }
        }

    }


    /**
     * filePath comes from downloadTask and is null when no task was loaded. Platform falls back to
     * "" when source is null.
     */
    private fun buildInfo(data: UpdateInfo, url: String): DataInfo {

        LogUtils.d("what's new=: ${data.whatsNew + "}"}")


        return DataInfo(
            data.source?.platform ?: "",
            updateOptions.packageName,
            data.versionName,
            data.whatsNew,
            data.updateType,
            data.isForceUpdate,
            updateOptions.isShowDialog(),
            url,
            filePath = downloadTask?.absolutePath
        )
    }

    /**
     *下载是否完成
     */
    private fun isDownloadComplete(): Boolean {
        // Counts as complete only when the status is Success and the file still exists, so a
        // deleted APK triggers a fresh download.
        downloadTask?.let {
            if (it.downloadTaskStatus == DownloadTaskStatus.Success) {
                if (File(it.absolutePath).exists()) {
                    return true
                }
            }
        }

        return false
    }


    /**
     * 是否正在下载
     */
    private fun isDownloading(): Boolean {
        downloadTask?.let {
            if (it.downloadTaskStatus == DownloadTaskStatus.Downloading) {
                return true
            }
        }

        return false
    }

    private fun downloadInBackground(
        ctx: Context,
        data: UpdateInfo,
        listener: DownloadListener?
    ) {

        // A new scope with its own Job per download lets unregisterReceiver cancel exactly this
        // download's coroutine.
        val mainScope = CoroutineScope(Dispatchers.Main + Job())
        mainScope.launch {

            val builder = DownloadTask.Builder()
            // When source or url is null, no url is set on the builder.
            data.source?.let {
                it.url?.let { it1 -> builder.url(it1.trim()) }
            }


            builder.showNotification(true)
            builder.headers(Extras(LinkedHashMap()))
            // Only first_download tasks are marked resumable; other update types are not.
            builder.resumable(data.updateType == "first_download")
            // Tapping the notification opens an ACTION_VIEW intent aimed at the class of the
            // context that started the download.
            builder.notificationIntent(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.EMPTY,
                    ctx,
                    ctx.javaClass
                )
            )


            // Extras hold a single pair: the package name mapped to the installed version code as
            // a string.
            builder.extras(
                Extras(
                    mapOf(
                        Pair(
                            updateOptions.packageName,
                            updateOptions.getVersionCode().toString()
                        )
                    )
                )
            )

            updateOptions.getNotificationTitle()?.let {
                builder.notificationTitle(it)
            }

            // A null file name ends the coroutine before startDownload, so no task or receiver is
            // created.
            val fileName = buildFileName(data) ?: return@launch
            LogUtils.d("fileName=$fileName")
            builder.fileName(fileName)



            /**
             * 开始下载任务
             */
            DownloadManager
                .startDownload(ctx, builder)



            // The receiver is registered after startDownload and persists the task id on every
            // change it sees.
            registerReceiver(ctx, data, mainScope, listener)
        }
    }

    /**
     * With no notification content, the name comes from the url's _fn query parameter,
     * Base64-decoded. Otherwise it is the notification content followed by type.
     */
    private fun buildFileName(data: UpdateInfo): String? {
        if (updateOptions.getNotificationContent().isNullOrBlank()) {
            val url = data.source?.url ?: run {
                LogUtils.d("download url not's null")
                return null
            }
            val encodedName = Uri.parse(url).getQueryParameter("_fn")

            if (encodedName.isNullOrBlank()) {
                LogUtils.d("not find file name")
                return null
            }

            val decodedName = Base64.decode(encodedName, Base64.DEFAULT)

            // File(...).name keeps only the last path segment, so a decoded "dir/app.apk" becomes
            // "app.apk". Blank, "." and ".." are rejected.
            val fileName = File(String(decodedName, Charsets.UTF_8)).name
            if (fileName.isBlank() || fileName == "." || fileName == "..") {
                LogUtils.d("not find file name")
                return null
            }

            return fileName

        }
        if (updateOptions.type.isNullOrBlank()) {
            LogUtils.d("not find file type,please setType(String)")
            return null
        }

        // For example, content "App" and type ".apk" give "App.apk"; type must be non-blank or
        // null is returned.
        return updateOptions.getNotificationContent() + updateOptions.type
    }

    private fun registerReceiver(
        ctx: Context,
        data: UpdateInfo,
        mainScope: CoroutineScope,
        listener: DownloadListener?
    ) {
        downloadTaskChangeReceiver = DownloadTaskChangeReceiver.TaskChangeReceiverImpl(ctx,
            object : DownloadTaskChangeReceiver.TaskListener {
                override fun onTaskChanged(task: DownloadTask) {

                    // Saving the id on every change lets requestUpdate and loadTask find this task
                    // after a restart.
                    SharedPrefsHelper.getDefault(ctx).put("task_id", task.id)

                    val message = when (task.downloadTaskStatus) {
                        DownloadTaskStatus.Waiting -> {
                            listener?.onProgress(task, 1)
                            "Waiting..."
                        }
                        DownloadTaskStatus.Preparing -> {
                            listener?.onProgress(task, 1)
                            "Preparing..."
                        }
                        DownloadTaskStatus.Downloading -> {
                            // The listener gets percent plus one, so 0% and the Waiting and
                            // Preparing states all report 1, and 40% reports 41.
                            val percent = DownloadUtils.percent(task.currentOffset, task.totalLength)

                            listener?.onProgress(
                                task,
                                percent + 1
                            )

                            "Downloading($percent)..."
                        }
                        // Stop, Success, Delete and Failed unregister and cancel the scope.
                        // Waiting, Preparing, Downloading and Retry keep listening.
                        DownloadTaskStatus.Stop -> {
                            unregisterReceiver(mainScope)
                            "Stop"
                        }
                        DownloadTaskStatus.Success -> {
                            // The completed task is handled before unregistering, so
                            // onDownloadReady runs while the scope is still active.
                            onDownloadReady(ctx, data, task, listener)
                            unregisterReceiver(mainScope)

                            "Success"
                        }
                        DownloadTaskStatus.Delete -> {
                            unregisterReceiver(mainScope)
                            "Delete"
                        }
                        DownloadTaskStatus.Failed -> {
                            unregisterReceiver(mainScope)
                            "Failed"
                        }
                        DownloadTaskStatus.Retry -> {
                            "Retry"
                        }
                    }

                    LogUtils.d(message)

                }
            })
        downloadTaskChangeReceiver.register()

    }

    /**
     * Cancelling the scope ends the coroutine started in downloadInBackground, tying its lifetime
     * to the receiver.
     */
    private fun unregisterReceiver(mainScope: CoroutineScope) {
        downloadTaskChangeReceiver.unregister()
        mainScope.cancel()
    }


    /**
     * 下载就绪
     *
     * @param ctx                 上下文
     * @param data               检测版本数据
     * @param task         下载任务
     * @param listener
     */
    private fun onDownloadReady(
        ctx: Context,
        data: UpdateInfo,
        task: DownloadTask,
        listener: DownloadListener? = null
    ) {
        //1.保存当前的downloadTask
        downloadTask = task

        //3.UI更新
        listener?.onComplete(task)

        // A non-forced first_download saves update_type and stops without installing. The next
        // needUpdate then switches the type to normal so the user is offered the file.
        if (data.updateType == "first_download") {
            if (!data.isForceUpdate) {

                //4.持久化当前状态
                SharedPrefsHelper
                    .getDefault(ctx)
                    .put("update_type", data.updateType)

                return
            }
        }


        // Every other case goes straight to installing the downloaded file.
        install(ctx, data.isForceUpdate, task.absolutePath, task)
    }


    fun install(
        ctx: Context,
        isForceUpdate: Boolean,
        filePath: String,
        task: DownloadTask
    ) {

        LogUtils.d("install path = $filePath")

        // A missing file closes the dialog, when the context is one, and returns without calling
        // the installer.
        if (!File(filePath).exists()) {
            if (ctx is UpdateDialogActivity) {
                ctx.finish()
            }
            return
        }

        /**
         * Android 11 及以上没有安装未知应用权限时关闭更新弹窗
         */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // On SDK levels above Q without install permission the dialog is closed, but execution
            // still goes on to startInstall.
            val haveInstallPermission = ctx.packageManager.canRequestPackageInstalls()
            if (!haveInstallPermission) {
                if (ctx is UpdateDialogActivity) {
                    ctx.finish()
                }
            }
        }

        // When install options are supplied, all their settings are copied. Otherwise only
        // showProgress is set, from isForceInstall; both use the same listener.
        val options = updateOptions.getInstallOptions()?.let { installOptions ->

            Options.Builder()
                .navigationBarColor(installOptions.navigationBarColor)
                .showProgress(installOptions.isShowProgress)
                .anchorView(installOptions.anchorView)
                .anim(installOptions.isAnim)
                .locale(installOptions.locale)
                .uiMode(installOptions.uiMode)
                .theme(installOptions.theme)
                .xapkMode(installOptions.xapkMode)
                .listener(
                    createInstallListener(isForceUpdate, ctx, task)
                )
                .build()

        } ?: run {
            Options.Builder()
                .showProgress(updateOptions.isForceInstall())
                .listener(
                    createInstallListener(isForceUpdate, ctx, task)
                )
                .build()
        }

        ApkInstaller.instance.startInstall(
            ctx,
            filePath,
            options

        )
    }


    private fun createInstallListener(
        isForceUpdate: Boolean,
        ctx: Context,
        task: DownloadTask
    ): InstallListener {
        return object : InstallListener {
            /**
             * shouldInstall and shouldPrompt both return false for every task.
             */
            override fun shouldInstall(installTask: InstallTask): Boolean {
                return false
            }

            override fun shouldPrompt(installTask: InstallTask): Boolean {
                return false
            }

            override fun onInstallStart(installTask: InstallTask) {
                LogUtils.d("installer onStart $installTask")
            }

            override fun onInstallSuccess(installTask: InstallTask) {
                LogUtils.d("installer onSuccess $installTask")


                if (ctx is UpdateDialogActivity) {
                    ctx.finish()
                }

                // Clearing the default preferences removes task_id, update_beta and update_type
                // together, so the next check starts from nothing.
                SharedPrefsHelper.getDefault(ctx).clear()

                // Restarts the finished task with a forced download.
                DownloadManager.startTask(ctx, task.id, forceDownload = true, restart = true)
            }

            override fun onInstallFinish(installTask: InstallTask) {

            }

            override fun onInstallFailed(installTask: InstallTask, errorCode: Int, msg: String) {
                LogUtils.d("installer onError $msg")

                // On failure a forced update keeps the dialog open; otherwise it is closed.
                if (!isForceUpdate) {
                    if (ctx is UpdateDialogActivity) {
                        ctx.finish()
                    }
                }

                // Resetting update_beta to -1 makes isBetaAllowed roll again on the next check.
                SharedPrefsHelper.getDefault(ctx).put("update_beta", -1)
            }

        }
    }


    /**
     * Strictly greater: server version 120 against installed 120 is not newer.
     */
    private fun isNewerVersion(data: UpdateInfo): Boolean {
        return data.versionCode > updateOptions.getVersionCode()
    }

    /**
     * Returns true when the archive is older than the server version, restarting its download, or
     * when the installed version already matches or exceeds the server. An unreadable archive or
     * any throwable gives false.
     */
    private fun isLocalApkNewer(filePath: String?, data: UpdateInfo): Boolean {
        val packageManager = ctx.packageManager
        val path = filePath ?: ""
        try {
            val pkgAPK = packageManager.getPackageArchiveInfo(path, 0)
            if (pkgAPK != null) {
                // longVersionCode is used from P onward, and the int versionCode before that.
                val localVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    pkgAPK.longVersionCode
                } else {
                    pkgAPK.versionCode.toLong()
                }
                LogUtils.d("local apk/xapk file versionCode =$localVersionCode")
                LogUtils.d("installed apk/xapk file versionCode =${updateOptions.getVersionCode()}")
                LogUtils.d("server apk/xapk file versionCode =${data.versionCode}")

                // Server 130 against an archive at 120 restarts the saved task and returns true,
                // so installDownloaded shows no dialog.
                if (localVersionCode < data.versionCode) {
                    val taskId = SharedPrefsHelper.getDefault(ctx).getString("task_id")

                    DownloadManager
                        .startTask(ctx, taskId, forceDownload = true, restart = true)

                    LogUtils.d("installed =${updateOptions.packageName}")
                    // The stale file is being fetched again, so no dialog offers it.
                    return true
                }
                // An archive at least as new as the server counts as done only if the installed
                // app already reaches the server version.
                return updateOptions.getVersionCode() >= data.versionCode
            }
        } catch (ignore: Throwable) {

        }

        return false
    }

    private fun installDownloaded(data: UpdateInfo) {

        // False means the downloaded file is current and not yet installed, so the dialog is shown
        // for it.
        if (isLocalApkNewer(downloadTask?.absolutePath, data)) {
            LogUtils.d("downloaded success,installed")
        } else {
            LogUtils.d("downloaded success,prepare install")

            data.source?.url?.let {
                UpdateDialogActivity.show(ctx, buildInfo(data, it), updateOptions.locale)
            }

        }
    }

    /**
     * Decides whether a new or already finished download should be acted on now. The showDialog
     * and force cases always say yes; unknown or null types say no.
     */
    private fun needUpdate(data: UpdateInfo): Boolean {

        var flag = true

        if (updateOptions.isShowDialog()) {
            // Enabling dialogs also rewrites the response's updateType to normal, which later
            // steps such as buildInfo then see.
            data.updateType = "normal"
            return flag
        }

        if (data.isForceUpdate) {
            return flag
        }


        when (data.updateType?.trim()) {

            "first_download" -> {
                val updateType = SharedPrefsHelper.getDefault(ctx).getString("update_type")

                /**
                 * 第二次首次更新时
                 */
                if (updateType == "first_download") {
                    // A first_download already recorded by onDownloadReady becomes normal in both
                    // the response and the preferences, so the ready file is offered rather than
                    // silently redownloaded.
                    data.updateType = "normal"
                    SharedPrefsHelper.getDefault(ctx).put("update_type", "normal")

                } else {
                    // On the first occurrence it proceeds only while no completed download exists.
                    flag = !isDownloadComplete()
                }
            }
            "normal", "hide_foreground" -> {

                val lastNotifyTime =
                    SharedPrefsHelper.getDefault(ctx).getLong("last_notify_time")
                val delayTime =
                    SharedPrefsHelper.getDefault(ctx).getLong("delay_time")

                val currentMillis = System.currentTimeMillis()

                // Hours to milliseconds: an updateDelayTime of 2 gives 7,200,000.
                val updateMillis = (data.updateDelayTime * 60 * 60 * 1000).toLong()

                // The new delay is stored before comparing, but the comparison uses the delay read
                // from the previous check.
                SharedPrefsHelper.getDefault(ctx).put("delay_time", updateMillis)


                if (currentMillis - lastNotifyTime >= delayTime) {
                    LogUtils.d("isUpdate delayTime=$delayTime  update")
                } else {
                    LogUtils.d("isUpdate delayTime=$delayTime not update")
                    flag = false
                }
            }
            else -> {
                // Any other or null update type suppresses the update.
                flag = false
            }
        }
        return flag
    }

    /**
     * 跳过如果已经下载好了
     */
    private fun skipIfDownloaded(data: UpdateInfo): Boolean {

        // A false needUpdate counts as handled, so dispatchUpdate stops without downloading.
        if (!needUpdate(data)) {
            return true
        }
        // A finished download goes to installDownloaded instead of being fetched again.
        if (isDownloadComplete()) {
            LogUtils.d("download already download Success ")
            installDownloaded(data)
            return true
        }
        return false
    }

    /**
     * Reads the saved task id only when no task is held yet; an existing downloadTask is kept even
     * if the stored id changed.
     */
    private fun loadTask(ctx: Context): DownloadTask? {
        if (downloadTask == null) {
            val id = SharedPrefsHelper.getDefault(ctx).getString("task_id")
            if (!TextUtils.isEmpty(id)) {
                downloadTask = DownloadManager.findTaskById(id)
            }
        }
        return downloadTask
    }

}
