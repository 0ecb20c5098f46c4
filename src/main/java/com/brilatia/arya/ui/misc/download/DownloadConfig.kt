package com.brilatia.arya.ui.misc.download

object DownloadConfig {
    /**
     * The priority passed to each TorrentAssetJob's Params.
     */
    val jobPriority = 500
    private var maxDelayMs = 1000
    private var retryCount = 1
}
