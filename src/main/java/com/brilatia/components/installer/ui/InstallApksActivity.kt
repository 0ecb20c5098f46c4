/*
 * Runs one install per screen and shows its result, tied to the installer through the shared
 * companion state. start stores the options and launches the screen. onCreate either hands a file
 * or a restarted launch back to ApkInstaller and finishes, or shows the layout, saves the path and
 * starts the install. setInstallType marks a committed session, and onNewIntent turns its status
 * into the result panel and the handler's callback. onDestroy clears the shared state only when
 * this instance ran the install and is finishing.
 */
package com.brilatia.components.installer.ui

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.brilatia.components.installer.ApkInstaller
import com.brilatia.components.installer.R
import com.brilatia.components.installer.databinding.ActivityInstallApksBinding
import com.brilatia.components.installer.model.InstallTask
import com.brilatia.components.installer.model.Options
import com.brilatia.components.installer.utils.SharedPrefsHelper
import java.io.File

/**
 * The installer's screen. ApkInstaller.startInstall starts it with a file path, and a file manager
 * with a VIEW of an .apk or .xapk. It runs ApkInstaller's install of that file, shows the progress
 * dialog, receives the PackageInstaller session status (action getInstallAction) and shows the
 * outcome. The path stays saved until the screen finishes, so an install that the process death
 * cut short (Android 11 restarts the app when "install unknown apps" is allowed) can be resumed.
 */
class InstallApksActivity : AppCompatActivity() {

    private lateinit var binding: ActivityInstallApksBinding
    /**
     * The path from the starting intent; it becomes the path of the task in every result reported
     * here.
     */
    private var filePath = ""

    /**
     * True once this screen runs the install; only then does its finish end that install.
     */
    private var running = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, because setTheme has to come before the activity's views are
        // created.
        val options = installOptions
        setTheme(options?.theme ?: R.style.Theme_Installer)
        super.onCreate(savedInstanceState)
        // Opened on a file, or brought back after the process died: the install goes through
        // ApkInstaller like every other caller's, and that starts this screen again
        if (options == null || intent.action == Intent.ACTION_VIEW || getInstallingPaths().isEmpty()) {
            // A VIEW from a file manager may carry only a data URI; the extra is null then, and
            // installFromView resolves the URI.
            val path = intent.getStringExtra(EXTRA_FILE_PATH)
            installFromView(applicationContext, path, intent.data)
            // Finishes without setting running, so onDestroy leaves the running paths and the
            // saved path alone.
            finish()
            return
        }
        filePath = intent.getStringExtra(EXTRA_FILE_PATH) ?: ""
        InstallMessenger.updateLocale(this, options.locale)
        // 0 keeps the theme's own navigation bar colour.
        if (options.navigationBarColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = options.navigationBarColor
        }
        binding = ActivityInstallApksBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        // Example: "/sdcard/Download/app.xapk" titles the bar "app.xapk".
        binding.toolbar.title = File(filePath).name
        // Set before saving and starting, so any finish from here on clears the install's state in
        // onDestroy.
        running = true
        // Saved so getSavedFilePath still finds the path after a process restart, until onDestroy
        // removes it.
        SharedPrefsHelper.getNamed(this, PREFS_NAME).put(KEY_FILE_PATH, filePath, true)
        // The install starts only when the options carry a listener, and it receives this screen
        // as its activity.
        options.installListener?.let { ApkInstaller.instance.startInstallAsync(this, it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The status of the session that XapkInstaller committed
        if (intent.action != getInstallAction(this) || installType.isEmpty()) return
        // A missing status extra counts as a failure.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The system asks the user to confirm the install
            intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.let { startActivity(it) }
            return
        }
        // Cleared before reporting, so each committed session is reported only once.
        installType = ""
        val packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME)
        val task = InstallTask(packageName = packageName, path = filePath)
        val handler = ApkInstaller.instance.installHandler
        if (status == PackageInstaller.STATUS_SUCCESS) {
            showStatus(true, packageName ?: "", packageName)
            handler?.onInstallFinish(task)
        } else {
            val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""
            showStatus(false, message, null)
            // The user declining the confirmation is a cancel
            val code = if (status == PackageInstaller.STATUS_FAILURE_ABORTED) 7 else 6
            handler?.onInstallFailed(task, code, message)
        }
    }

    /**
     * Swaps the progress and installing panels for the result panel. message is the package name
     * on success and the installer's status message on failure.
     */
    private fun showStatus(succeeded: Boolean, message: String, packageName: String?) {
        binding.installProgressView.visibility = View.GONE
        binding.installingStatusView.visibility = View.GONE
        binding.installedStatusView.visibility = View.VISIBLE
        binding.installStatusImg.setImageResource(
            if (succeeded) android.R.drawable.checkbox_on_background else android.R.drawable.ic_dialog_alert
        )
        binding.installStatusTitle.setText(if (succeeded) R.string.installer_succeeded else R.string.installer_failed)
        binding.installStatusMsg.text = message
        binding.installStatusDone.setOnClickListener { finish() }
        // A null packageName, or a package with no launcher activity, gives null, which hides the
        // Open button.
        val launchIntent = packageName?.let { packageManager.getLaunchIntentForPackage(it) }
        binding.installStatusOpen.visibility = if (launchIntent != null) View.VISIBLE else View.GONE
        binding.installStatusOpen.setOnClickListener {
            startActivity(launchIntent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change destroys the screen without finishing it, so the running install
        // keeps its paths and its saved path.
        if (running && isFinishing) {
            // Empties the whole shared set, not just this screen's path, so ApkInstaller can begin
            // another install.
            getInstallingPaths().clear()
            SharedPrefsHelper.getNamed(this, PREFS_NAME).remove(KEY_FILE_PATH, true)
        }
    }

    /**
     * All state here lives only in memory, so after a process restart installOptions is null and
     * installingPaths is empty. onCreate hands those cases back to ApkInstaller.
     */
    companion object {
        private const val EXTRA_FILE_PATH = "install_file_path"
        private const val PREFS_NAME = "Installer"
        private const val KEY_FILE_PATH = "install_file_path"

        /**
         * The paths whose install is running; ApkInstaller starts no other install meanwhile.
         */
        private val installingPaths: MutableCollection<String> = mutableSetOf()

        /**
         * The options of the install in flight: they hold a listener and a view, so they don't go
         * into the intent.
         */
        private var installOptions: Options? = null

        /**
         * "install" once a session is committed; its status is awaited.
         */
        private var installType = ""

        /**
         * Stores the options before launching, because onCreate reads them from here rather than
         * from the intent; a later start replaces them.
         */
        fun start(context: Context, filePath: String, options: Options) {
            installOptions = options
            val intent = Intent(context, InstallApksActivity::class.java)
                .putExtra(EXTRA_FILE_PATH, filePath)
            if (context !is Activity) {
                // Starting an activity from a context that is not an Activity needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun getInstallingPaths(): MutableCollection<String> = installingPaths

        /**
         * The file of the install that has not ended yet, kept across a restart of the process;
         * "" when there is none.
         */
        fun getSavedFilePath(context: Context): String {
            // Reads the value that onCreate saves and onDestroy removes.
            return SharedPrefsHelper.getNamed(context, PREFS_NAME).getString(KEY_FILE_PATH)
        }

        /**
         * Gives the same value as getSavedFilePath, and getXapkPath below does so as well.
         */
        fun getIntentFilePath(context: Context): String = getSavedFilePath(context)

        fun getXapkPath(context: Context): String? = getSavedFilePath(context)

        fun setInstallType(type: String) {
            // Called once a session is committed; onNewIntent handles statuses only while this is
            // non-empty.
            installType = type
        }

        /**
         * Built from the app's package name, so the action differs for each app package.
         */
        fun getInstallAction(context: Context): String = "${context.packageName}.installer.INSTALL_STATUS"

        /**
         * The installer reads files by path: a content URI's file is copied to the cache first.
         * Runs off the main thread, as the copy may be large.
         */
        private fun installFromView(context: Context, path: String?, uri: Uri?) {
            Thread {
                // A given path is used first; otherwise a content URI is copied to the cache, and
                // any other URI's path is used as it is.
                val filePath = path ?: when (uri?.scheme) {
                    ContentResolver.SCHEME_CONTENT -> copyToCache(context, uri)
                    else -> uri?.path
                }
                // A null or empty path, from a missing URI or a failed copy, starts nothing.
                if (!filePath.isNullOrEmpty()) {
                    ApkInstaller.instance.startInstall(context, filePath, null)
                }
            }.start()
        }

        private fun copyToCache(context: Context, uri: Uri): String? {
            return try {
                val resolver = context.contentResolver
                // Prefers the provider's display name and falls back to the URI's last segment;
                // with neither, no file is made.
                val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    if (it.moveToFirst()) it.getString(0) else null
                } ?: uri.lastPathSegment ?: return null
                // File(name).name keeps only the last part, so a display name with slashes still
                // lands directly in the cache directory; a file of the same name there is
                // overwritten.
                val file = File(context.cacheDir, File(name).name)
                // A provider that opens no stream gives null; the path is returned only after both
                // streams are closed.
                resolver.openInputStream(uri)?.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                } ?: return null
                file.path
            } catch (e: Exception) {
                // Any failure during the query or the copy gives null, so installFromView starts
                // nothing.
                e.printStackTrace()
                null
            }
        }
    }
}
