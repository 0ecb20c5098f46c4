/*
 * Shows an update prompt as a full activity and decides what each button does: open a store or web
 * page, install an APK already downloaded, or start a download. show puts an UpdateInfo and a
 * Locale into the intent, and onCreate applies that locale before super.onCreate, then fills the
 * views and binds the listeners. The download task held by UpdateManager2 is state shared by
 * several methods: installOrDownload reads it to choose between installing and downloading, the
 * download callback stores the finished task back into it, and relaunchSelf stops it. While a
 * download runs, each progress callback replaces the message with a progress bar and replaces OK
 * and Cancel with a hide button.
 */
package com.synetix.components.clientupdate

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import com.apkfuns.logutils.LogUtils
import com.synetix.components.appbase.PermissionActivity
import com.synetix.components.clientupdate.network.HttpRequestSender
import com.synetix.components.clientupdate.network.model.UpdateInfo as UpdateRequest
import com.synetix.components.clientupdate.network.model.UpdateSource
import com.synetix.components.clientupdate.utils.LocaleUtils
import com.synetix.components.downloader.DownloadManager
import com.synetix.components.downloader.db.DownloadTask
import com.synetix.components.downloader.db.enums.DownloadTaskStatus
import com.brilatia.components.installer.utils.SharedPrefsHelper
import java.io.File
import java.io.Serializable
import java.util.Locale

class UpdateDialogActivity : PermissionActivity() {

    /**
     * Parcelled details read from the launching intent; if they are missing, onCreate finishes the
     * activity before any view is built.
     */
    private var updateInfo: UpdateInfo? = null
    /**
     * The Locale extra kept as a Serializable so it can be saved and applied again after the
     * activity is recreated.
     */
    private var locale: Serializable? = null

    /**
     * Handles the OK button; platform picks the route first, and only a platform other than market
     * or other reaches the updateType switch.
     */
    private class UpdateClickListener
    internal constructor(
        private val dataInfo: UpdateInfo,
        private val activity: UpdateDialogActivity
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            LogUtils.d("update", dataInfo.updateType)
            // Both market and other return before updateType is read, so forceUpdate has no effect
            // on these two routes.
            if (dataInfo.platform == "market") {
                activity.launchMarket(activity, dataInfo.packageName)
                return
            } else if (dataInfo.platform == "other") {
                dataInfo.downloadUrl?.let {
                    activity.launchUrl(activity, it)
                }
                return
            }

            // An updateType outside the three cases below, null included, makes the click do
            // nothing.
            when (dataInfo.updateType) {
                "hide_foreground" -> {
                    activity.installOrDownload(dataInfo)
                    // A non-forced hide_foreground update closes the dialog once the install or
                    // download has started; a forced one keeps the dialog open.
                    if (dataInfo.forceUpdate.not()) {
                        activity.finish()
                    }
                }
                "first_download" -> {
                    // Installs the file named by filePath, or goes through installOrDownload when
                    // the update is forced.
                    activity.installDownloaded(dataInfo)
                }
                "normal" -> {
                    activity.installOrDownload(dataInfo)
                }
            }
        }
    }

    /**
     * Handles Cancel; a forced update never simply closes here and calls relaunchSelf instead.
     */
    private class CancelClickListener internal constructor(
        private val dataInfo: UpdateInfo,
        private val activity: UpdateDialogActivity
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            LogUtils.d("cancel", dataInfo.updateType)
            when (dataInfo.updateType) {
                "first_download" -> if (dataInfo.forceUpdate) {
                    activity.relaunchSelf()
                } else {
                    activity.finish()
                }
                else -> if (dataInfo.forceUpdate) {
                    activity.relaunchSelf()
                } else if (dataInfo.immediatelyUpdate) {
                    activity.finish()
                } else {
                    activity.saveNotifyTime()
                    activity.finish()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so that onCreate reads the locale from the Bundle instead of the intent after
        // recreation.
        outState.putSerializable("locale", locale)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A saved Bundle takes priority over the intent extra, so a restored locale is the one
        // that gets used.
        if (savedInstanceState != null) this.locale =
            savedInstanceState.getSerializable("locale") else this.locale =
            intent?.getSerializableExtra("locale")
        // Applied before super.onCreate and setContentView so that strings loaded later resolve in
        // the requested language.
        LocaleUtils.applyLocale(locale, this)

        super.onCreate(savedInstanceState)
        // Without a parcelled UpdateInfo the activity finishes and returns before any layout is
        // inflated or listener is bound.
        updateInfo = intent.getParcelableExtra<UpdateInfo>("data") ?: run {
            finish()
            return
        }

        setContentView(R.layout.activity_update)

        updateViews()
        bindClickListeners()
    }

    /**
     * Puts the dialog back into its prompt state; it runs from onCreate and again on every
     * onResume, which also re-enables OK after onPause disabled it.
     */
    private fun updateViews() {
        updateInfo?.apply {
            findViewById<AppCompatButton>(R.id.clientUpdateOkBt)?.let {
                styleButton(it)
            }

            findViewById<AppCompatButton>(R.id.clientUpdateCancelBt)?.let {
                styleButton(it)
            }

            findViewById<AppCompatTextView>(R.id.clientUpdateTitleTv).apply {
                text = getString(R.string.client_update_version_update, version)
            }

            val msgTv = findViewById<AppCompatTextView>(R.id.clientUpdateMsgTv)
            // message is parsed as HTML in legacy mode; a null message shows as empty text.
            msgTv.text = HtmlCompat.fromHtml(
                if (message === null) "" else message,
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )

            findViewById<AppCompatButton>(R.id.clientUpdateHideBt).visibility = View.GONE

            // When no progress text is set, a layout left in progress mode (message hidden) is
            // switched back to showing the message.
            if (TextUtils.isEmpty(progress)) {
                if (msgTv.visibility == View.GONE) {
                    findViewById<ProgressBar>(R.id.clientUpdateProgressBar).visibility =
                        View.GONE
                    msgTv.visibility = View.VISIBLE
                }
            }
        }
    }


    @ColorInt
    private fun resolveColor(context: Context, @AttrRes attr: Int): Int {
        // Reads a single theme attribute and falls back to 0xffffff when it is not set; the
        // TypedArray is recycled after the read.
        val array = context.obtainStyledAttributes(intArrayOf(attr))
        return array.getColor(0, 0xffffff)
            .also { array.recycle() }
    }

    /**
     * Enables the button, colours it with the theme's colorAccent and makes it visible, undoing
     * what onPause and showProgress change.
     */
    private fun styleButton(button: AppCompatButton) {
        button.isEnabled = true
        button.setTextColor(resolveColor(this, R.attr.colorAccent))
        button.visibility = View.VISIBLE
    }

    /**
     * Runs on every download progress callback; the first call switches the dialog into progress
     * mode, and every call updates the bar.
     */
    private fun showProgress(progress: Int) {
        LogUtils.d("update progress = $progress")

        val progressBar = findViewById<ProgressBar>(R.id.clientUpdateProgressBar)
        if (progressBar.visibility == View.GONE) {
            findViewById<AppCompatTextView>(R.id.clientUpdateMsgTv).visibility = View.GONE
            progressBar.visibility = View.VISIBLE
        }

        findViewById<AppCompatTextView>(R.id.clientUpdateTitleTv).apply {
            text = getString(R.string.client_update_ing)
        }

        // The animated setProgress overload exists only from API 24 (N); older versions set the
        // value directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<ProgressBar>(R.id.clientUpdateProgressBar).setProgress(progress, true)
        } else {
            progressBar.progress = progress
        }

        val hideBt = findViewById<AppCompatButton>(R.id.clientUpdateHideBt)
        hideBt.visibility = View.VISIBLE
        findViewById<AppCompatButton>(R.id.clientUpdateOkBt).visibility = View.GONE
        findViewById<AppCompatButton>(R.id.clientUpdateCancelBt).visibility = View.GONE

        // For a forced update the hide button is relabelled Cancel and tagged exit, so its click
        // restarts the dialog instead of only closing it.
        updateInfo?.apply {
            if (forceUpdate) {
                hideBt.text = getString(android.R.string.cancel)
                hideBt.tag = "exit"
            }
        }
    }

    private fun bindClickListeners() {
        findViewById<AppCompatButton>(R.id.clientUpdateHideBt)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The exit tag set in showProgress selects the relaunch path; an untagged
                    // button only closes the activity.
                    if (v is AppCompatButton && v.tag == "exit") {
                        relaunchSelf()
                    } else {
                        finish()
                    }
                }
            })

        // Cancel and OK get listeners only when updateInfo is present.
        updateInfo?.let {
            findViewById<AppCompatButton>(R.id.clientUpdateCancelBt)
                .setOnClickListener(CancelClickListener(it, this))

            findViewById<AppCompatButton>(R.id.clientUpdateOkBt)
                .setOnClickListener(UpdateClickListener(it, this))
        }
    }

    private fun installDownloaded(updateInfo: UpdateInfo) {
        if (updateInfo.forceUpdate) {
            installOrDownload(updateInfo)
            return
        }

        // For a non-forced update, installs only when both filePath and a stored download task
        // exist; otherwise it does nothing.
        val task = UpdateManager2.getInstance().downloadTask

        if (updateInfo.filePath != null && task != null) {
            UpdateManager2.getInstance()
                .install(this@UpdateDialogActivity, updateInfo.forceUpdate, updateInfo.filePath, task)
        }
    }

    /**
     * Prefers a finished download whose file still exists and installs that path; otherwise it
     * builds a request from downloadUrl and starts a download.
     */
    private fun installOrDownload(updateInfo: UpdateInfo) {
        val task = UpdateManager2.getInstance().downloadTask
        var isCache = false

        // A task whose status is anything other than Success, or a file that has been deleted,
        // leaves isCache false, so a new download starts.
        if (task != null && task.downloadTaskStatus === DownloadTaskStatus.Success) {
            val apkFile = File(task.absolutePath)
            if (apkFile.exists()) {
                UpdateManager2.getInstance().install(
                    this@UpdateDialogActivity,
                    updateInfo.forceUpdate,
                    task.absolutePath,
                    task
                )

                isCache = true

                // A non-forced install closes the dialog; a forced one leaves it on screen.
                if (updateInfo.forceUpdate.not()) {
                    finish()
                }
            }
        }

        if (isCache.not()) {
            val request = UpdateRequest()

            val source = UpdateSource()
            source.url = updateInfo.downloadUrl
            // The request always carries the platform app, whatever platform the UpdateInfo had.
            source.platform = "app"

            request.source = source
            request.isForceUpdate = updateInfo.forceUpdate
            request.updateType = updateInfo.updateType
            request.setImmediatelyUpdate(updateInfo.immediatelyUpdate)

            UpdateManager2.getInstance().download(
                this@UpdateDialogActivity,
                request,
                object : DownloadListener {
                    override fun onProgress(task: DownloadTask, progress: Int) {
                        showProgress(progress)
                    }

                    override fun onComplete(task: DownloadTask) {
                        // Stored so that a later click finds the finished task and installs it
                        // without downloading again.
                        UpdateManager2.getInstance().downloadTask = task
                    }
                })
        }
    }

    override fun onResume() {
        super.onResume()
        updateViews()
    }

    override fun onPause() {
        super.onPause()
        // OK stays disabled while paused; updateViews in onResume enables it again.
        findViewById<AppCompatButton>(R.id.clientUpdateOkBt)?.let {
            it.isEnabled = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests on the shared HttpRequestSender when the dialog goes away.
        HttpRequestSender.getInstance().cancel()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed, so it cannot dismiss the dialog; every other key goes to the default
        // handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Stores the current epoch milliseconds under last_notify_time; only the non-forced,
     * non-immediate Cancel path calls this.
     */
    private fun saveNotifyTime() {
        SharedPrefsHelper.getDefault(this@UpdateDialogActivity)
            .put("last_notify_time", System.currentTimeMillis())
    }

    /**
     * Opens the store details page for packageName in a new task; if no app can handle it, the
     * exception is only printed and the dialog stays open.
     */
    private fun launchMarket(context: Context, packageName: String) {
        LogUtils.d("market update packageName=$packageName")
        try {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            anfe.printStackTrace()
        }
    }

    /**
     * Opens any URL in a new task and handles a missing handler the same way as launchMarket.
     */
    private fun launchUrl(context: Context, url: String) {
        LogUtils.d("https://play.google.com/store/apps/details?id=$url")
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            anfe.printStackTrace()
        }
    }

    /**
     * Stops any stored download, then starts this activity again with CLEAR_TASK and NEW_TASK,
     * which clears the current task, and finishes this instance.
     */
    private fun relaunchSelf() {
        val downloadTask = UpdateManager2.getInstance().downloadTask
        if (downloadTask != null) {
            DownloadManager.stopTask(this, downloadTask.id)
        }

        val intent = Intent().apply {
            setClass(this@UpdateDialogActivity, UpdateDialogActivity::class.java)
            setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Callback passed to UpdateManager2.download; this activity uses onProgress to drive the bar
     * and onComplete to keep the finished task.
     */
    interface DownloadListener {
        fun onProgress(task: DownloadTask, progress: Int)
        fun onComplete(task: DownloadTask)
    }

    companion object {

        /**
         * NEW_TASK lets a context that is not an activity start the dialog; data and locale become
         * the extras that onCreate reads.
         */
        fun show(context: Context, data: UpdateInfo, locale: Locale) {
            val intent = Intent(context, UpdateDialogActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("data", data)
            intent.putExtra("locale", locale)
            context.startActivity(intent)
        }
    }
}
