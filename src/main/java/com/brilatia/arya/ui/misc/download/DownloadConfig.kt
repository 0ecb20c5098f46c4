package com.brilatia.arya.ui.misc.download

object DownloadConfig {
    /**
     * The start delay in milliseconds passed to each TorrentAssetJob's Params.
     */
    val delayMs = 500
    private var maxDelayMs = 1000
    private var retryCount = 1
}
