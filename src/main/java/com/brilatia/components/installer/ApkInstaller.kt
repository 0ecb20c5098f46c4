/*
 * Installs one .apk file or one .xapk bundle from a path. Depending on the case it uses the system
 * installer intent, a session-style install through XapkInstaller, OBB extraction first, or a
 * hand-off to SystemInstallTask when the installed version is newer. startInstall must run first:
 * it stores the path and the resolved Options, builds the InstallDispatcher and opens
 * InstallApksActivity. startInstallAsync then creates the progress dialog, stores the listener and
 * runs the dispatch on a new thread. The singleton keeps filePath, options, progressDialog,
 * installListener and the parsed xapk as shared fields, so each new install overwrites them.
 * Progress from every task goes through dispatchProgress, where the listener can cancel.
 */
package com.brilatia.components.installer

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.brilatia.components.installer.inter.InstallCallback
import com.brilatia.components.installer.inter.InstallListener
import com.brilatia.components.installer.inter.impl.InstallDispatcher
import com.brilatia.components.installer.model.InstallTask
import com.brilatia.components.installer.model.Options
import com.brilatia.components.installer.ui.InstallApksActivity
import com.brilatia.components.installer.ui.InstallMessenger
import com.brilatia.components.installer.ui.InstallProgressDialog
import com.brilatia.components.installer.utils.FileUriUtils
import com.brilatia.components.installer.utils.FileUtils
import com.brilatia.components.installer.utils.InstallUtils
import com.brilatia.components.installer.utils.SharedPrefsHelper
import com.brilatia.components.installer.utils.SystemInstallTask
import com.brilatia.components.installer.xapk.ApkExtractTask
import com.brilatia.components.installer.xapk.XapkExtractTask
import com.brilatia.components.installer.xapk.XapkInstaller
import com.brilatia.components.xapk.parser.XApkParserFactory
import com.brilatia.components.xapk.parser.XapkParser
import java.io.File

class ApkInstaller private constructor() {

    companion object {
        /**
         * Built lazily on the first read of instance; the private constructor means every caller
         * shares this one object and its state.
         */
        private val instanceLazy = lazy { ApkInstaller() }
        val instance: ApkInstaller
            get() = instanceLazy.value
    }

    /**
     * Assigned in installXapk only after parsing succeeds; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var xapk: XapkParser
    /**
     * Null until startInstall creates it from the resolved listener; launchPackageInstaller
     * registers it just before starting the intent.
     */
    internal var installHandler: InstallDispatcher? = null
        private set
    /**
     * Created in startInstallAsync; every install step uses it, so that method must run before any
     * of them.
     */
    private lateinit var progressDialog: InstallProgressDialog
    /**
     * Set by startInstall; startInstallAsync, installXapk and installExtractedApk read it, the
     * last one instead of the task's path.
     */
    private lateinit var filePath: String
    /**
     * Null until startInstall, which sets it in the same call as filePath, so a non-null value
     * means filePath is initialized.
     */
    private var options: Options? = null
    private val tag = "Installer"
    /**
     * Preference key holding the time of the last xapk-file install, written by installXapkFiles
     * and compared in startInstallAsync.
     */
    private val timeKey = "installer_time"
    /**
     * Package names handed to the system installer intent, stored without duplicates; a failure in
     * launchPackageInstaller clears the whole list.
     */
    val installedPackages: MutableList<String> = mutableListOf()
    /**
     * Set in startInstallAsync; it receives all install callbacks and can differ from
     * options.installListener, which only feeds the dispatcher.
     */
    private lateinit var installListener: InstallListener

    fun installFromActivity(
        activity: Activity,
        options: Options?
    ) {
        // Only runs on API 30 and above; on older releases this call does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val context: Context = activity
            val filePath = InstallApksActivity.getIntentFilePath(context)
            // An empty path from the intent means nothing is started.
            if (filePath.isNotEmpty()) {
                startInstall(context, filePath, options)
            }
        }
    }

    fun startInstall(
        context: Context,
        filePath: String,
        options: Options?
    ) {
        // One install at a time: while InstallApksActivity holds any path, later calls return
        // without changing state. The path is added before the activity starts, so a second call
        // during startup is also rejected.
        if (InstallApksActivity.getInstallingPaths().isNotEmpty()) return
        this.filePath = filePath
        InstallApksActivity.getInstallingPaths().add(filePath)
        // A null options object gets defaults (UI mode 4, no-op listener). Options without a
        // listener are copied field by field, keeping the caller's settings and adding the default
        // listener.
        if (options == null) {
            this.options = Options.Builder()
                .uiMode(4)
                .listener(createDefaultListener())
                .build()
        } else if (options.installListener == null) {
            this.options = Options.Builder()
                .uiMode(options.uiMode)
                .anchorView(options.anchorView)
                .theme(options.theme)
                .showProgress(options.isShowProgress)
                .locale(options.locale)
                .xapkMode(options.xapkMode)
                .anim(options.isAnim)
                .navigationBarColor(options.navigationBarColor)
                .listener(createDefaultListener())
                .build()
        } else {
            this.options = options
        }

        // Copied to a local val so the lambda can use it; the block is skipped if the built
        // options carry no listener, leaving installHandler unchanged.
        val currentOptions = this.options
        currentOptions?.installListener?.let {
            installHandler = InstallDispatcher(context, it)
            InstallApksActivity.start(context, filePath, currentOptions)
        }
    }

    fun startInstallAsync(
        context: Context,
        listener: InstallListener,
        ) {
        // Returns silently if startInstall has not run, since options is only set alongside
        // filePath.
        val currentOptions = this.options ?: return
        // Replaced on every call, so a dialog from an earlier install is no longer referenced.
        progressDialog = InstallProgressDialog(context, ProgressDialog(context))
        installListener = listener
        // All parsing and dispatch below run off the calling thread, so listener callbacks such as
        // onInstallSuccess arrive on this worker thread.
        val thread = Thread {
            // The stored time is written by installXapkFiles; example: a value 25 hours old
            // exceeds the 86,400,000 ms limit and the cache is cleared.
            val cacheTime = SharedPrefsHelper.getNamed(context, tag).getLong(timeKey)
            // Clear the installer cache at most once a day
            if (System.currentTimeMillis() - cacheTime > 1000 * 60 * 60 * 24) {
                FileUtils.clearInstallerCache(context)
            }
            currentOptions.anchorView?.let { listener.showAdView(it) }
            // Dispatch is on the file extension; anything other than .xapk or .apk is reported as
            // error -1 without starting an install.
            when (InstallUtils.getFileExtension(filePath)) {
                ".xapk" -> installXapk(context, currentOptions)
                ".apk" -> installApk(context, filePath, currentOptions)
                else -> listener.onInstallFailed(
                    InstallTask(path = filePath),
                    -1,
                    InstallUtils.getErrorMessage(-1)
                )
            }
        }
        thread.start()
    }

    private fun installApk(
        context: Context,
        apkPath: String,
        options: Options
    ) {
        // A missing file ends the call with no listener callback.
        if (!FileUtils.isExistingFile(apkPath)) {
            return
        }

        try {
            val pm = context.packageManager
            // A null result for an unparseable archive also returns with no callback.
            val info = pm.getPackageArchiveInfo(apkPath, 0) ?: return
            val applicationInfo = info.applicationInfo
            val packageName = applicationInfo.packageName
            val appName = resolveAppLabel(applicationInfo, apkPath, pm)
            val versionCode = getVersionCode(info)
            val task = InstallTask(
                packageName = packageName,
                label = appName,
                versionCode = versionCode,
                path = apkPath,
                type = ".apk"
            )
            // Success is reported once the archive is parsed, before any install has started.
            installListener.onInstallSuccess(task)
            try {
                // Throws NameNotFoundException when the package is not installed; that is caught
                // below and the install goes on as a fresh one.
                val originalPackageInfo = pm.getPackageInfo(packageName, 0)
                // A newer installed version goes to SystemInstallTask instead; example: installed
                // 20 against archive 15 takes this branch, while equal codes fall through to
                // dispatchInstall.
                if (getVersionCode(originalPackageInfo) > versionCode) {
                    launchSystemInstaller(context, packageName, task)
                    return
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            dispatchInstall(context, task, options)
        } catch (_: Exception) {
            installListener.onInstallFailed(
                InstallTask(path = apkPath),
                8,
                InstallUtils.getErrorMessage(8)
            )
        }
    }

    private fun resolveAppLabel(
        applicationInfo: ApplicationInfo,
        apkPath: String,
        pm: PackageManager
    ): String {
        // Pointing both source dirs at the archive lets getApplicationLabel load the label from
        // the APK's own resources; this mutates the ApplicationInfo from getPackageArchiveInfo.
        applicationInfo.sourceDir = apkPath
        applicationInfo.publicSourceDir = apkPath
        return pm.getApplicationLabel(applicationInfo).toString()
    }

    private fun launchSystemInstaller(
        context: Context,
        packageName: String,
        task: InstallTask
    ) {
        // Throws ClassCastException when the context is not an Activity; callers depend on their
        // surrounding catch blocks for that case.
        val activity = context as Activity
        // The path passed on comes from InstallApksActivity's saved state, not from the task.
        val path = InstallApksActivity.getSavedFilePath(context)
        // The instance is not stored, and nothing here calls it afterwards.
        SystemInstallTask(
            activity,
            packageName,
            path,
            installListener,
            task
        )
    }

    private fun dispatchInstall(
        context: Context,
        task: InstallTask,
        options: Options
    ) {
        // Order matters: showProgress and pre-Lollipop devices always use the intent path, and
        // both are checked before platform installer support.
        if (options.isShowProgress) {
            launchPackageInstaller(context, task)
            return
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            launchPackageInstaller(context, task)
            return
        }

        // With installer support, a skippable prompt uses the intent path and anything else uses
        // installExtractedApk; without support installExtractedApk is always used.
        if (InstallUtils.isPackageInstallerSupported()) {
            if (InstallUtils.canSkipPrompt()) {
                launchPackageInstaller(context, task)
            } else {
                installExtractedApk(context, task, options)
            }
            return
        }

        installExtractedApk(context, task, options)
    }

    private fun getVersionCode(packageInfo: PackageInfo): Long {
        // Before API 28 only the int versionCode exists; from then on longVersionCode also carries
        // the major version bits.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            packageInfo.versionCode.toLong()
        } else {
            packageInfo.longVersionCode
        }
    }

    private fun installExtractedApk(
        context: Context,
        task: InstallTask,
        options: Options
    ) {
        // A true return stops the install before any listener callback.
        if (progressDialog.showInstallProgress(options.uiMode, task.label ?: "")) {
            return
        }
        // api records which route ran: "new" here and in installXapkSplits, "old" for the intent
        // path.
        task.apply { this.api = "new" }
        installListener.onInstallStart(task)
        val parsingMessage = context.getString(R.string.installer_extracting_apk)
        progressDialog.updateProgressMessage(options.uiMode, parsingMessage, false, 0)

        // Installs from the stored filePath rather than task.path, so a task built from an
        // extracted APK still installs the originally selected file.
        XapkInstaller(context, null, File(filePath), object : InstallCallback {
            // A result only dismisses the dialog; this callback sends no finish or success event.
            override fun onResult(path: String) = progressDialog.dismissIfContextValid(context)

            override fun onError(code: Int, message: String) {
                progressDialog.dismissIfContextValid(context)
                InstallMessenger.showInstallError(context, options.uiMode, code)
                installListener.onInstallFailed(task, code, message)
            }

            // Returning true tells the installer to stop; example: progress 0.375 becomes percent
            // 37 because toInt truncates.
            override fun onProgress(progress: Float, code: Int): Boolean {
                if (progressDialog.isCanceled()) {
                    return true
                }
                val percent = (progress * 100).toInt()
                val cancelled = dispatchProgress(
                    options.uiMode,
                    code,
                    percent,
                    task
                )
                if (cancelled) {
                    return true
                }
                return false
            }
        })
    }

    private fun launchPackageInstaller(
        context: Context,
        task: InstallTask
    ) {
        // The intent is built outside the try, so an exception while building it is not reported
        // to the listener.
        val intent = createInstallIntent(context, task)
        try {
            task.apply { this.api = "old" }
            installListener.onInstallStart(task)
            // A task without a package name stops here, after onInstallStart has already fired,
            // and no intent is started.
            val packageName = task.packageName ?: return
            if (!installedPackages.contains(packageName)) {
                installedPackages.add(packageName)
            }
            // Does nothing when startInstall never ran, because the handler is then null.
            installHandler?.register()
            // A non-Activity context records the package but starts nothing; an Activity is
            // finished right after launching the intent.
            if (context is Activity) {
                ActivityCompat.startActivity(context, intent, null)
                context.finish()
            }
        } catch (ex: Exception) {
            // Clears every tracked package, not just this one, then reports error code 0 with the
            // exception text.
            installedPackages.clear()
            installListener.onInstallFailed(task, 0, InstallUtils.toErrorString(ex))
        }
    }

    private fun createInstallIntent(
        context: Context,
        task: InstallTask
    ): Intent {
        val intent = Intent()
        // This is Intent.ACTION_VIEW; paired with the package-archive MIME type, it opens the
        // system installer for the file's URI.
        intent.action = "android.intent.action.VIEW"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Lets the receiving installer read the URI that FileUriUtils produces.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // A task with a null path yields an intent with no data.
        task.path?.let { path ->
            val apkFile = File(path)
            val apkUri = FileUriUtils.getFileUri(context, apkFile)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        }
        return intent
    }

    private fun installXapk(
        context: Context,
        options: Options
    ) {
        val path = filePath
       // A missing file reports error 8, the same code installApk uses for exceptions.
       if(!File(path).exists()){
           installListener.onInstallFailed(
               InstallTask(path = path), 8, InstallUtils.getErrorMessage(8)
           )
           return
       }
        val parser = XApkParserFactory.parse(context, path)

        // A parser that cannot be built reports error 1.
        if (parser == null) {
            installListener.onInstallFailed(
                InstallTask(path = path), 1, InstallUtils.getErrorMessage(1)
            )
            return
        }
        val packageName = parser.packageName
        // A missing version code ends the call silently, before any task is built or any callback
        // is sent.
        val versionCode = parser.versionCode?.toLong() ?: return

        val label = parser.label
        // xapkMode selects the xapk flow here: 1 = installObbFiles, 2 = installXapkFiles, other
        // values dispatch on content.
        val suffix = if (options.xapkMode != 1) ".xapk" else "OBB"
        // Both flags come from the parsed lists and are stored on the task for the listener.
        val hasObbFiles = hasObbFiles(parser)
        val hasApkFiles = hasApkFiles(parser)
        val task = InstallTask(
            packageName = packageName,
            versionCode = versionCode,
            label = label,
            path = path,
            type = suffix,
            isContainObb = hasObbFiles,
            isApks = hasApkFiles
        )
        // Reported before any extraction or install starts, as in installApk.
        installListener.onInstallSuccess(task)
        // Stored in the shared field so that the onFailure branch below can still reach the
        // parser.
        xapk = parser
        // Every exception in this block falls to onFailure and reruns the mode dispatch. This
        // includes NameNotFoundException for an app that is not installed and any exception thrown
        // by the branch that ran.
        runCatching {
            val pm = context.packageManager
            // runCatching is inline, so this return leaves installXapk entirely and skips the
            // dismiss call below.
            val packageInfo = pm.getPackageInfo(xapk.packageName ?: return, 0)
            val versionCode = xapk.versionCode
            // Example: parser version 10 against installed 12 is a downgrade and goes to
            // SystemInstallTask; 12 against 12 installs normally.
            if (versionCode != null && versionCode.toInt() < getVersionCode(packageInfo)) {
                val originalPackageName = xapk.packageName ?: return
                launchSystemInstaller(context, originalPackageName, task)
            } else {
                when (options.xapkMode) {
                    1 -> installObbFiles(context, options, xapk, task)
                    2 -> installXapkFiles(context, options, xapk, task)
                    3 -> dispatchXapkInstall(context, options, xapk, task)
                    else -> dispatchXapkInstall(context, options, xapk, task)
                }
            }
        }.onFailure {
            // Only modes 1 to 3 are handled here, so for an app that is not installed, any other
            // mode does nothing. The success branch's else covers those modes.
            when (options.xapkMode) {
                1 -> installObbFiles(context, options, xapk, task)
                2 -> installXapkFiles(context, options, xapk, task)
                3 -> dispatchXapkInstall(context, options, xapk, task)
            }
        }
        // Runs once the chosen branch returns, whether or not its task has reported a result yet.
        progressDialog.dismiss()
    }

    private fun dispatchXapkInstall(
        context: Context,
        options: Options,
        xapk: XapkParser,
        task: InstallTask
    ) {
        when {
            // OBB content takes priority, and extractXapk moves on to installXapkFiles afterwards
            // for modes other than 1. With neither list present, nothing happens and no callback
            // fires.
            hasObbFiles(xapk) -> installObbFiles(context, options, xapk, task)
            hasApkFiles(xapk) -> installXapkFiles(context, options, xapk, task)
        }
    }

    private fun hasObbFiles(xapk: XapkParser): Boolean {
        return !xapk.expansions.isNullOrEmpty()
    }

    private fun hasApkFiles(xapk: XapkParser): Boolean {
        return !xapk.files.isNullOrEmpty()
    }

    private fun installObbFiles(
        context: Context,
        options: Options,
        xapk: XapkParser,
        task: InstallTask
    ) {
        // UI mode 5 extracts without dialog messages, and 4 shows two messages first. Any other
        // value does nothing.
        when (val uiMode = options.uiMode) {
            5 -> extractXapk(xapk, context, options, task)
            4 -> {
                if (progressDialog.showInstallProgress(uiMode, xapk.label ?: "")) {
                    return
                }

                var parsingXapkMessage = context.getString(R.string.installer_parsing_xapk)
                progressDialog.updateProgressMessage(uiMode, parsingXapkMessage, true, -1)
                parsingXapkMessage = context.getString(R.string.installer_installing_obb)
                progressDialog.updateProgressMessage(uiMode, parsingXapkMessage, false, 0)
                extractXapk(xapk, context, options, task)
            }
        }
    }

    private fun extractXapk(
        xapk: XapkParser,
        context: Context,
        options: Options,
        task: InstallTask
    ) {
        val uiMode = options.uiMode
        XapkExtractTask(xapk, object : InstallCallback {
            override fun onResult(path: String) {
                // Mode 1 only wants the OBB files, so success ends the flow here; other modes
                // continue to the APK install.
                if (options.xapkMode == 1) {
                    // Posted to the main looper because it dismisses the dialog and finishes the
                    // activity.
                    Handler(Looper.getMainLooper()).post(object : Runnable {
                        override fun run() {
                            progressDialog.dismissIfContextValid(context)
                            // onInstallFinish fires only when the context is InstallApksActivity;
                            // any other context just gets the dialog dismissed.
                            if (context is InstallApksActivity) {
                                installListener.onInstallFinish(task)
                                context.finish()
                            }
                        }
                    })
                    return
                }
                progressDialog.dismiss()
                installXapkFiles(context, options, xapk, task)
            }

            override fun onError(code: Int, message: String) {
                progressDialog.dismiss()
                InstallMessenger.showInstallError(context, uiMode, code)
                // In mode 1 the error is shown but the listener is not told.
                if (options.xapkMode == 1) {
                    return
                }
                installListener.onInstallFailed(task, code, message)
            }

            override fun onProgress(progress: Float, code: Int): Boolean {
                if (progressDialog.isCanceled()) {
                    return true
                }
                val percent = (progress * 100).toInt()
                val cancelled = dispatchProgress(
                    uiMode,
                    code,
                    percent,
                    task
                )
                if (cancelled) {
                    return true
                }
                return false
            }
        })
    }

    private fun dispatchProgress(
        uiMode: Int,
        stage: Int,
        percent: Int,
        task: InstallTask
    ): Boolean {
        // Cancellation is reported as error 7 and returns true, so the calling task stops.
        if (progressDialog.isCanceled()) {
            installListener.onInstallFailed(task, 7, InstallUtils.getErrorMessage(7))
            return true
        }

        // UI mode 5 never updates the dialog's progress value.
        if (uiMode != 5) {
            progressDialog.updateProgress(percent)
        }
        // The listener's answer becomes the cancel flag returned to the task.
        return updatePercent(stage, percent, task)
    }

    private fun updatePercent(
        stage: Int,
        percent: Int,
        task: InstallTask
    ): Boolean {
        // Stage 1 asks shouldPrompt and stage 2 asks shouldInstall, each after storing the percent
        // on the task; a true answer stops the task. Other stage codes never cancel and leave the
        // percent unchanged.
        when (stage) {
            1 -> {
                task.percent = percent
                return installListener.shouldPrompt(task)
            }

            2 -> {
                task.percent = percent
                return installListener.shouldInstall(task)
            }

            else -> return false
        }
    }

    private fun installXapkFiles(
        context: Context,
        options: Options,
        xapk: XapkParser,
        task: InstallTask
    ) {
        // Records the time for the daily cache check in startInstallAsync; it is written before
        // the dialog check, so even an aborted attempt updates it.
        SharedPrefsHelper.getNamed(context, tag).put(timeKey, System.currentTimeMillis())
        val uiMode = options.uiMode
        if (progressDialog.showInstallProgress(uiMode, xapk.label ?: "")) {
            return
        }
        var parsingMessage = context.getString(R.string.installer_extracting_apk)
        progressDialog.updateProgressMessage(uiMode, parsingMessage, false, 1)
        // Outside mode 1, a bundle with no APK list shows error -1 to the user but reports code 10
        // to the listener.
        if (!hasApkFiles(xapk) && options.xapkMode != 1) {
            InstallMessenger.showInstallError(context, options.uiMode, -1)
            installListener.onInstallFailed(
                task, 10, InstallUtils.getErrorMessage(10)
            )
            return
        }
        val files = xapk.files
        // A null list only reaches this point in mode 1, where the call returns silently.
        if (files == null) {
            return
        }
        val fileCount = files.size

        // Before Lollipop only a single-file bundle is handled, through installSingleApk; more
        // files report error 3.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (fileCount == 1) {
                installSingleApk(xapk, context, options, task)
            } else {
                InstallMessenger.showInstallError(context, options.uiMode, 3)
                installListener.onInstallFailed(
                    task,
                    3,
                    InstallUtils.getErrorMessage(3)
                )
            }
            return
        }

        if (InstallUtils.isPackageInstallerSupported()) {
            // A single APK with a skippable prompt goes through ApkExtractTask and then the intent
            // path. Everything else uses a session install.
            if (InstallUtils.canSkipPrompt() && fileCount == 1) {
                installSingleApk(xapk, context, options, task)
            } else {
                installXapkSplits(context, xapk, options, task)
            }
            return
        }
        // Without installer support, every bundle, single or split, goes through XapkInstaller.
        installXapkSplits(context, xapk, options, task)
    }

    private fun installXapkSplits(
        context: Context,
        xapk: XapkParser,
        options: Options,
        task: InstallTask
    ) {
        // Marks the task for the session route before onInstallStart fires.
        task.apply { this.api = "new" }
        installListener.onInstallStart(task)
        // Given the parser and a null file, XapkInstaller works from the parsed bundle, the
        // reverse of the call in installExtractedApk.
        XapkInstaller(context, xapk, null, object : InstallCallback {
            override fun onResults(results: List<String>) {
                // The interface's default onResults runs first, then the dialog is dismissed.
                super.onResults(results)
                progressDialog.dismiss()
            }

            override fun onError(code: Int, message: String) {
                progressDialog.dismiss()
                InstallMessenger.showInstallError(context, options.uiMode, code)
                installListener.onInstallFailed(task, code, message)
            }

            override fun onProgress(progress: Float, code: Int): Boolean {
                if (progressDialog.isCanceled()) {
                    return true
                }
                val percent = (progress * 100).toInt()
                val cancelled = dispatchProgress(
                    options.uiMode,
                    code,
                    percent,
                    task
                )
                if (cancelled) {
                    return true
                }
                return false
            }
        })
    }

    private fun installSingleApk(
        xapk: XapkParser,
        context: Context,
        options: Options,
        task: InstallTask
    ) {
        val packageName = xapk.packageName
        // A null package name or install dir ends the call with no callback and leaves the dialog
        // as it is.
        if (packageName != null) {
            val packageInstallDir = FileUtils.getPackageInstallDir(context, packageName)
            if (packageInstallDir == null) {
                return
            }
            // Extracts the single APK into the package's install dir, then re-enters installApk
            // with that path, so the listener sees a second onInstallSuccess with type .apk.
            ApkExtractTask(packageInstallDir, xapk, object : InstallCallback {
                override fun onResult(path: String) {
                    progressDialog.dismiss()
                    installApk(context, path, options)
                }

                override fun onError(code: Int, message: String) {
                    progressDialog.dismiss()
                    InstallMessenger.showInstallError(context, options.uiMode, code)
                    installListener.onInstallFailed(task, code, message)
                }

                override fun onProgress(progress: Float, code: Int): Boolean {
                    if (progressDialog.isCanceled()) {
                        return true
                    }
                    val percent = (progress * 100).toInt()
                    val cancelled = dispatchProgress(
                        options.uiMode,
                        code,
                        percent,
                        task
                    )
                    if (cancelled) {
                        return true
                    }
                    return false
                }
            })
        }
    }

    /**
     * Used when the caller gives no listener; its false answers never cancel progress.
     */
    private fun createDefaultListener(): InstallListener = NoOpInstallListener()
}
