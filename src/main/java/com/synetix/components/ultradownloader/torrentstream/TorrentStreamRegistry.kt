/*
 * Maps task IDs to TorrentDownloadTask objects in one companion-held map, so every caller of the
 * lazily created singleton shares the same entries.
 */
package com.synetix.components.ultradownloader.torrentstream

class TorrentStreamRegistry {

    companion object {
        private var instance: TorrentStreamRegistry? = null
        private val torrentStreams = HashMap<String, TorrentDownloadTask>()

        fun getInstance(): TorrentStreamRegistry {
            if (null == instance) {
                synchronized(TorrentStreamRegistry::class.java) {
                    if (null == instance) {
                        instance = TorrentStreamRegistry()
                    }
                }
            }
            return instance!!
        }
    }

    fun addTorrentStream(taskId: String, torrentStream: TorrentDownloadTask) {
        // A second add with the same ID replaces the earlier task.
        torrentStreams[taskId] = torrentStream
    }

    fun getTorrentStream(taskId: String): TorrentDownloadTask? {
        // Null when no task is registered under this ID.
        return torrentStreams[taskId]
    }

    fun remove(taskId: String) {
        torrentStreams.remove(taskId)
    }

    fun clear() {
        torrentStreams.clear()
    }

}
