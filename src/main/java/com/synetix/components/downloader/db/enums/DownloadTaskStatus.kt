/*
 * The stages a download task moves through, each with the int that the database stores for it.
 */
package com.synetix.components.downloader.db.enums

/**
 * typeId is stored in _download_task_status and read back as an index into values(), so each
 * typeId equals its ordinal.
 */
enum class DownloadTaskStatus(val typeId: Int) {
    Waiting(0),
    Preparing(1),
    Downloading(2),
    Stop(3),
    Success(4),
    Failed(5),
    Delete(6),
    Retry(7)
}
