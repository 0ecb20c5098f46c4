/*
 * Task states; each typeId equals its ordinal, which DownloadConverters relies on.
 */
package com.synetix.components.ultradownloader.db.enums

enum class DownloadTaskStatus(val typeId: Int) {
    Waiting(0),
    Start(1),
    TorrentReady(2),
    Stop(3),
    Downloading(4),
    Success(5),
    Failed(6),
    Delete(7),
    AssetsExpire(8)
}
