package com.synetix.components.ultradownloader.misc

/**
 * Web-seed and piece-picker settings for the torrent session.
 */
class ExtraConfig(
    val maxRequestBytes: Int,
    val prioritizePartialPieces: Boolean,
    val initialPickerThreshold: Int,
    val wholePiecesThreshold: Int,
)
