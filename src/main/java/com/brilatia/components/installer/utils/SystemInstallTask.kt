/*
 * Runs one uninstall-then-reinstall round. The constructor posts the work to the UI thread. There
 * a one-off result launcher is registered, the listener is told the task started with api "old",
 * and the uninstall screen is opened. Its result either restarts ApkInstaller's install for the
 * same activity or reports failure and finishes the activity.
 */
package com.brilatia.components.installer.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.brilatia.components.installer.ApkInstaller
import com.brilatia.components.installer.inter.InstallListener
import com.brilatia.components.installer.model.InstallTask

/**
 * The installed version is newer than the file, and Android installs no older version over it:
 * the system's uninstaller removes the installed app first (the user confirms), then the file at
 * path, the one ApkInstaller holds, is installed afresh on the same screen. A refused uninstall
 * ends the install as cancelled (code 7). Construction starts it.
 */
class SystemInstallTask(
    private val activity: Activity,
    private val packageName: String,
    path: String,
    private val listener: InstallListener,
    private val task: InstallTask
) {
    init {
        activity.runOnUiThread { uninstall() }
    }

    private fun uninstall() {
        var launcher: ActivityResultLauncher<Intent>? = null
        // The activity must be a ComponentActivity, or this cast throws. The launcher is
        // registered under a fixed key and unregistered as soon as its result arrives, so the key
        // is free for the next task.
        launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "installer_uninstall", ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher?.unregister()
            // EXTRA_RETURN_RESULT makes the uninstaller report its outcome; any result other than
            // RESULT_OK, including the user backing out, ends as code 7.
            if (result.resultCode == Activity.RESULT_OK) {
                ApkInstaller.instance.startInstallAsync(activity, listener)
            } else {
                listener.onInstallFailed(task, 7, InstallUtils.getErrorMessage(7))
                activity.finish()
            }
        }
        task.api = "old"
        listener.onInstallStart(task)
        launcher.launch(
            Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.fromParts("package", packageName, null))
                .putExtra(Intent.EXTRA_RETURN_RESULT, true)
        )
    }
}
