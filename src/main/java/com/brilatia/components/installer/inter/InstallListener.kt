/*
 * Hooks into an InstallTask's install lifecycle: start, failure, success and finish, plus the
 * shouldInstall and shouldPrompt decisions. showAdView, onPreInstall and onPostInstall default to
 * doing nothing.
 */
package com.brilatia.components.installer.inter

import android.view.View

import com.brilatia.components.installer.model.InstallTask

interface InstallListener {
    fun showAdView(adView: View) {}
    fun onPreInstall() {}
    fun onPostInstall() {}
    fun onInstallStart(installTask: InstallTask)
    fun onInstallFailed(installTask: InstallTask, errorCode: Int, msg: String)
    fun onInstallSuccess(installTask: InstallTask)
    fun shouldInstall(installTask: InstallTask): Boolean
    fun shouldPrompt(installTask: InstallTask): Boolean
    fun onInstallFinish(installTask: InstallTask)
}
