/*
 * Installs the process-wide okdownload singleton once and maps an okdownload task back to the
 * component's task id. init must run before any okdownload task is created. IdResolver reads back
 * the tag that the service puts on every okdownload task.
 */
package com.synetix.components.downloader.misc

import android.app.Application
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection
import okhttp3.OkHttpClient

/**
 * The okdownload engine, connected through the caller's OkHttp builder. Every okdownload task the
 * service creates carries its component task id as its tag.
 */
object DownloadRuntime {

    val idResolver: IdResolver = IdResolver()

    /**
     * Only read and written inside the synchronized init, so two threads cannot both install the
     * singleton.
     */
    private var initialized = false

    /**
     * okdownload takes its singleton once per process, so a later init (after the service was
     * destroyed) keeps the first one.
     */
    @Synchronized
    fun init(application: Application, builder: OkHttpClient.Builder) {
        if (initialized) return
        OkDownload.setSingletonInstance(
            OkDownload.Builder(application)
                .connectionFactory(DownloadOkHttp3Connection.Factory().setBuilder(builder))
                .build()
        )
        initialized = true
    }

    class IdResolver {
        fun resolve(okDownloadTask: DownloadTask): String? {
            // Null for a task with no tag or a tag that is not a String.
            return okDownloadTask.tag as? String
        }
    }
}
