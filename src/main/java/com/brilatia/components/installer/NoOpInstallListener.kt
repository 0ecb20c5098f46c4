/*
 * Listener that ignores every event and answers false to both shouldPrompt and shouldInstall, so
 * ApkInstaller's progress checks never cancel. ApkInstaller uses it when no listener is supplied.
 */
package com.brilatia.components.installer

import com.brilatia.components.installer.inter.InstallListener
import com.brilatia.components.installer.model.InstallTask

class NoOpInstallListener : InstallListener {
    override fun shouldInstall(installTask: InstallTask) = false

    override fun onInstallFailed(
        installTask: InstallTask,
        errorCode: Int,
        msg: String
    ) {
    }

    override fun shouldPrompt(installTask: InstallTask) = false

    override fun onInstallSuccess(installTask: InstallTask) {
    }

    override fun onInstallStart(installTask: InstallTask) {
    }

    override fun onInstallFinish(installTask: InstallTask) {
    }
}
