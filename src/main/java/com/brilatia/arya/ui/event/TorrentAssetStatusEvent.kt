/*
 * Event pairing an app digest with a start, success or failure status.
 */
package com.brilatia.arya.ui.event

import com.synetix.components.appmarket.core.model.AppDigest

/**
 * 种子拉取
 */
class TorrentAssetStatusEvent(
    val status: Status,
    val appDigest: AppDigest
) {

    enum class Status {
        Start,
        Success,
        FAILED
    }

}
