package com.synetix.components.ultradownloader.misc

/**
 * Exception thrown if no information about the torrent could be found or read.
 */
class TorrentInfoException : Exception("No torrent info could be found or read")
