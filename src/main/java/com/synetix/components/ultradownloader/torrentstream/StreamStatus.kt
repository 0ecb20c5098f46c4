/*
 * Holds one snapshot of a stream's download progress, byte counts and speed.
 */
package com.synetix.components.ultradownloader.torrentstream

data class StreamStatus(
    val progress:Float,
    val totalDownload: Long,
    val totalSize: Long,
    val speedSize:Long,
    val speedStr: String,
)
