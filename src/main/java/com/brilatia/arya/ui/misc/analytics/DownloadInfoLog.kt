/*
 * Defines the JSON body of a download analytics event as Gson writes it. Every field is marked
 * @Expose under a snake_case name, and NetworkInfo nests under network_info. AnalyticsReporter
 * fills it from task, package and network data, then wraps it in LogEventData and serializes it.
 */
package com.brilatia.arya.ui.misc.analytics

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All fields are private, so Kotlin code cannot read them back. Their values come out only through
 * serialization and the generated data class methods such as toString.
 */
data class DownloadInfoLog(
  @SerializedName("download_status")
  @Expose
  private val downloadStatus: String,
  @SerializedName("engine")
  @Expose
  private val engine: String,
  @SerializedName("download_package_name")
  @Expose
  private val downloadPackageName: String,
  @SerializedName("download_name")
  @Expose
  private val downloadName: String,
  @SerializedName("download_speed_original")
  @Expose
  private val downloadSpeedOriginal: String, //原始网络速度带单位
  @SerializedName("download_speed")
  @Expose
  private val downloadSpeed: String, //原始网络速度带单位
  @SerializedName("download_speed_kb")
  @Expose
  private val downloadSpeedKb: Long, //转换为kb的网络速度;
  @SerializedName("download_average_speed_kb")
  @Expose
  private val downloadAverageSpeedKb: Long, //转换为kb的平均网络速度;
  @SerializedName("download_average_speed_f")
  @Expose
  private val downloadAverageSpeedF: String, //平均网络速度带单位
  @SerializedName("network_info")
  @Expose
  private val networkInfo: NetworkInfo,
  @SerializedName("has_single_machine")
  @Expose
  private val hasSingleMachine: Boolean
) {

  /**
   * Nested under network_info. Loss and delay are Long values; the reporter passes the network
   * generation into networkMobile and the network type into networkType.
   */
  data class NetworkInfo(
    @SerializedName("network_operator_name")
    @Expose
    private val networkOperatorName: String, //网络运营商
    @SerializedName("network_lost")
    @Expose
    private val networkLost: Long, //当前丢包率
    @SerializedName("network_delay")
    @Expose
    private val networkDelay: Long, //当前网络延迟
    @SerializedName("network_type")
    @Expose
    private val networkType: String, //网络类型
    @SerializedName("network_mobile")
    @Expose
    private val networkMobile: String,
    @SerializedName("network_download_real_url")
    @Expose
    private val networkDownloadRealUrl: String //实际下载域名
  )

}
