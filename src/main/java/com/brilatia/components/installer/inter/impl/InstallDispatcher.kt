/*
 * Relays install lifecycle events to an InstallListener on the main thread, and listens for
 * package-change broadcasts to report a finished install. Every callback is posted to a
 * main-looper handler, so callers may report from any thread. Finish, failure, success and cancel
 * events unregister the package receiver before notifying the listener. Because unregister posts
 * again, the receiver is removed only after that listener call returns. Finish and failure first
 * delete the package's files on the calling thread.
 */
package com.brilatia.components.installer.inter.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.brilatia.components.installer.ApkInstaller
import com.brilatia.components.installer.inter.InstallListener
import com.brilatia.components.installer.inter.PackageMonitor
import com.brilatia.components.installer.model.InstallTask
import com.brilatia.components.installer.utils.FileUtils

internal class InstallDispatcher(private val context: Context, private val listener: InstallListener) {
    /**
     * Created lazily and bound to the main looper, so listener calls and receiver registration run
     * on the UI thread.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private var lastEventTime: Long = 0L

    /**
     * Built on the first register post, so it is created on the main thread.
     */
    private val packageReceiver by lazy {
        PackageMonitor.PackageReceiver(context, object : PackageMonitor.PackageChangeListener {
            override fun onPackageChanged(context: Context, packageName: String?) {
                packageName?.let {
                    // A change counts as a finished install only for a package in ApkInstaller's
                    // installedPackages. The whole set is then cleared, so a repeated broadcast
                    // for that package does not report again.
                    if (ApkInstaller.instance.installedPackages.contains(it) && System.currentTimeMillis() - lastEventTime > 200) {
                        onInstallFinish(InstallTask(it))
                        ApkInstaller.instance.installedPackages.clear()
                    }
                }
            }
        })
    }

    fun register() {
        //注册监听安装广播
        handler.post {
            packageReceiver.register()
        }
    }

    /**
     * 取消广播监听的状态
     */
    private fun unregister() {
        handler.post {
            packageReceiver.unregister()
        }
    }

    fun onInstallStart(installTask: InstallTask) {
        handler.post {
            listener.onInstallStart(installTask)
        }
    }

    fun onInstallResume(installTask: InstallTask) {
        handler.post {
            listener.onInstallStart(installTask)
        }
    }

    fun onInstallPause(installTask: InstallTask) {
        handler.post {
            listener.shouldPrompt(installTask)
        }
    }

    fun onInstallProgress(installTask: InstallTask) {
        handler.post {
            listener.shouldInstall(installTask)
        }
    }

    fun onInstallFinish(installTask: InstallTask) {
        // With a null packageName nothing happens: no files are deleted, the receiver stays
        // registered and the listener is not called.
        installTask.packageName?.let {
            FileUtils.deletePackageFiles(it, context)
            handler.post {
                unregister()
                listener.onInstallFinish(installTask)
            }
        }
    }

    fun onInstallFailed(installTask: InstallTask, errCode: Int, msg: String) {
        installTask.packageName?.let {
            FileUtils.deletePackageFiles(it, context)
            handler.post {
                unregister()
                listener.onInstallFailed(
                    installTask,
                    errCode,
                    msg
                )
            }
        }
    }

    fun onInstallSuccess(installTask: InstallTask) {
        handler.post {
            unregister()
            listener.onInstallSuccess(installTask)
        }
    }

    fun onInstallCancel(installTask: InstallTask) {
        handler.post {
            unregister()
            listener.onPostInstall()
        }
    }
}
