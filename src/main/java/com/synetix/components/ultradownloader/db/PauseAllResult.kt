package com.synetix.components.ultradownloader.db

import com.synetix.components.downloader.db.DownloadTaskSnapshot

/**
 * What pauseAllTasks returns: every stored task, and the ones it switched to Stop.
 */
typealias PauseAllResult = DownloadTaskSnapshot<DownloadTask>
