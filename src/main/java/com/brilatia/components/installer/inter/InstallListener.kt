package com.brilatia.components.installer.inter

import android.view.View

import com.brilatia.components.installer.model.InstallTask

/**
 * The ad view and pre/post install hooks default to no-ops. Every other member must be
 * implemented.
 */
interface InstallListener {
    fun showAdView(adView: View) {}
    fun onPreInstall() {}
    fun onPostInstall() {}
    fun onInstallStart(task: InstallTask)
    fun onInstallFailed(task: InstallTask, error: Int, packageName: String)
    fun onInstallSuccess(task: InstallTask)
    fun shouldInstall(task: InstallTask): Boolean
    fun shouldPrompt(task: InstallTask): Boolean
    fun onInstallFinish(task: InstallTask)
}
