package com.synetix.components.ultradownloader.misc.config

import com.synetix.components.ultradownloader.misc.DownloadConfig

/**
 * DownloadConfig's Builder.
 */
typealias DownloadConfigBuilder = DownloadConfig.Builder
