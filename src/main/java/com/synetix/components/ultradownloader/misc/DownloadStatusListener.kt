/*
 * onSuccess follows a load or a keep-alive; onFailed follows a failed load.
 */
package com.synetix.components.ultradownloader.misc

/**
 * Told whether the download service is up with its tasks loaded.
 */
interface DownloadStatusListener {
    fun onSuccess()

    fun onFailed()
}
