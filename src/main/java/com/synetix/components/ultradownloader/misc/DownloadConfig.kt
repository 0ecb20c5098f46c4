package com.synetix.components.ultradownloader.misc

import android.graphics.Bitmap

class DownloadConfig private constructor(
    /**
     * 是否开启调试
     */
    var isDebug: Boolean,

    /**
     * 服务名称
     */
    val serviceName: String,

    var notificationLargeIcon: Bitmap?,

    /**
     * 下载文件保存路径
     */
    val savePath: String,

    /**
     * 支持最大任务数量1-5
     */
    var maxDownloadSize: Int,

    /*
     * 其他配置项
     */
    val extraConfig: ExtraConfig?
) {

    /**
     * The web seeds' User-Agent; empty leaves the session's own.
     */
    val userAgent: String = ""

    /**
     * Base of the Referer sent to a urlSeed, numbered 1 to threadCount.
     */
    private val referer: String = ""

    fun getReferer(): String {
        return referer
    }

    /**
     * Wraps one shared instance. build() returns that same object, so setters called after build
     * still change it.
     */
    class Builder {
        private val config = DownloadConfig()

        /**
         * 是否开启调试
         *
         * @param debug
         * @return
         */
        fun setDebug(debug: Boolean): Builder {
            config.isDebug = debug
            return this
        }

        fun setNotificationLargeIcon(notificationLargeIcon: Bitmap): Builder {
            config.notificationLargeIcon = notificationLargeIcon
            return this
        }

        /**
         * 支持同时多个任务下载
         *
         * @param size
         * @return
         */
        fun setMaxDownloadSize(size: Int): Builder {
            // Only 1 to 5 is accepted; anything else throws. The default is 3.
            if (size <= 0 || size > 5) {
                throw Exception("MaxDownloadSize >=1 or <=5")
            }
            config.maxDownloadSize = size
            return this
        }

        fun build(): DownloadConfig {
            return config
        }
    }

    //使用建造者模式统一管理
    private constructor() : this(false, "UltDownloadService", null, "", 3, null)
}
