/*
 * Turns download task status changes into analytics events and uploads them. Each task update goes
 * to onDownloadTaskChanged. Success and stop are reported at once. Downloading is reported only
 * after a size-dependent share of the file has arrived since a start point stored per task ID.
 * reportDownloadEvent builds a DownloadInfoLog with network details and wraps it in LogEventData.
 * It then serializes that as JSON inside a protobuf Request with device info and uploads it in the
 * background. The only state shared between calls is the start-byte map.
 */
package com.brilatia.arya.ui.misc.analytics

import android.os.Build
import androidx.collection.ArraySet
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.brilatia.proto.AppInfoHolder.AppInfo
import com.brilatia.proto.RequestHolder.Attachment
import com.brilatia.proto.RequestHolder.Request
import com.brilatia.arya.app.getDownloadParams
import com.brilatia.arya.model.prefs.AppPrefs
import com.brilatia.arya.ui.misc.analytics.api.LogUploader
import com.brilatia.arya.ui.misc.startup.AppLogger
import com.brilatia.arya.utils.NetworkUtils
import com.brilatia.arya.utils.locale.LocaleManager
import com.brilatia.arya.utils.io.FileUriHelper
import com.brilatia.arya.utils.json.GsonHelper
import com.brilatia.arya.utils.system.SystemInfo
import com.google.protobuf.nano.MessageNano
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AnalyticsReporter {
  /**
   * When true, each reported event is also written to AppLogger; the upload happens either way.
   */
  var loggingEnabled = false

  /**
   * Maps each task ID to its downloadedBytes at the start of the current reporting window. The
   * entry is removed on success, on stop, or after a downloading report, so the next Downloading
   * update opens a new window.
   */
  private val downloadStartBytes = HashMap<String, Long>()

  fun onDownloadTaskChanged(downloadTask: DownloadTask) {
    val downloadTaskId = downloadTask.id
    when (downloadTask.status) {
      DownloadTaskStatus.Success -> {
        reportDownloadEvent("success", downloadTask)
        downloadStartBytes.remove(downloadTaskId)
      }
      DownloadTaskStatus.Stop -> {
        reportDownloadEvent("stop", downloadTask)
        downloadStartBytes.remove(downloadTaskId)
      }
      DownloadTaskStatus.Downloading -> {
        // Save download start bytes first.
        if (!downloadStartBytes.containsKey(downloadTaskId)) {
          downloadStartBytes[downloadTaskId] = downloadTask.downloadedBytes
        }

        // The local name shadows the map, which is why the removal below qualifies it with
        // AnalyticsReporter.
        val downloadStartBytes = downloadStartBytes[downloadTaskId] ?: return
        val downloadedBytes = downloadTask.downloadedBytes
        val totalBytes = downloadTask.totalBytes

        // The smaller the file, the larger the share of it that must be downloaded before reporting.
        val lowerCutValue = when {
          // Example: a 50 MB file uses 0.30, so a report fires once more than 15 MB has arrived
          // since the window began. A 2 GB file uses 0.10 and needs just over 204.8 MB.
          totalBytes < 10L * 1024 * 1024 -> 0.35
          totalBytes < 100L * 1024 * 1024 -> 0.30
          totalBytes < 1024L * 1024 * 1024 -> 0.20
          else -> 0.10
        }

        // Once downloaded more than threshold,
        // report `downloading` event and remove download start bytes for the next turn.
        if (downloadedBytes > downloadStartBytes) {
          val downloadedDelta = downloadedBytes - downloadStartBytes
          if (downloadedDelta > lowerCutValue * totalBytes) {
            // Removing the entry before reporting makes the next Downloading update record a fresh
            // start, so reports repeat each time another threshold share arrives.
            AnalyticsReporter.downloadStartBytes.remove(downloadTaskId)
            reportDownloadEvent("downloading", downloadTask)
          }
        }
      }
      else -> {
        // Do nothing
      }
    }
  }

  private fun reportDownloadEvent(statusText: String, downloadTask: DownloadTask) {
    // Tasks without download params are skipped silently and produce no event.
    val downloadParams = downloadTask.getDownloadParams() ?: return

    val appDigest = downloadParams.appDigest
    val taskInfo = downloadParams.appTaskInfo
    val apkAsset = downloadParams.apkAsset
    // This is integer division, so speeds below 1024 units are reported as 0 KB.
    val fileSpeedKb = downloadTask.speedSize / 1024
    val fileSpeedText = downloadTask.speedText

    // Collects the distinct non-empty hosts of the APK URLs. A null URL list or an unparseable URL
    // adds nothing.
    val distinctHostNames = ArraySet<String>()
    apkAsset.urls?.forEach {
      FileUriHelper.parseUri(it)?.host?.takeIf { it.isNotEmpty() }?.let { distinctHostNames.add(it) }
    }
    // True only when exactly one host was found. No hosts, or two mirrors on different hosts, give
    // false.
    var singleUrl = distinctHostNames.size == 1

    // Packet loss and delay are sent as 0. The generation value lands in the networkMobile slot,
    // and the real host is left empty.
    val networkInfo = DownloadInfoLog.NetworkInfo(
      NetworkUtils.getNetworkOperatorName(), 0, 0,
      NetworkUtils.getNetworkType(), NetworkUtils.getNetworkGeneration(), ""
    )
    // The speed text fills the original, current and average text fields, and the KB value fills
    // both KB fields, so the reported average always equals the current speed.
    val downloadInfoLog = DownloadInfoLog(
      statusText, "UltraDownload", appDigest.packageName,
      taskInfo.label, fileSpeedText, fileSpeedText, fileSpeedKb, fileSpeedKb,
      fileSpeedText, networkInfo, singleUrl
    )
    val event = LogEventData.Event(downloadInfoLog)
    val otherInfo = LogEventData.OtherInfo(LogEventData.OtherInfo.VersionInfo.createDefault())

    val logEvent = LogEventData(event, otherInfo)
    // If serialization fails, the event is dropped without being uploaded or logged.
    val logEventBytes = logEvent.serializeEnvelope() ?: return

    // The upload runs on GlobalScope, so it is tied to no lifecycle, and its result never reaches
    // this method.
    GlobalScope.launch {
      LogUploader.upload(logEventBytes)
    }
    if (loggingEnabled) {
      AppLogger.logMessage("CustomAnalyticsLog", logEvent)
    }
  }

  /**
   * Wraps the event as UTF-8 JSON in a single attachment of type download inside a protobuf
   * Request with device info. Any exception along the way yields null.
   */
  private fun LogEventData.serializeEnvelope(): ByteArray? {
    return try {
      val request = Request()
      val attachment = Attachment()
      attachment.type = "download"

      val json = GsonHelper.toJson(this)
      attachment.data = json.toByteArray()
      attachment.flags = 0
      request.attachments = arrayOf(attachment)
      request.appInfo = buildDeviceInfo()

      MessageNano.toByteArray(request)
    } catch (e: Exception) {
      null
    }
  }

  /**
   * Fills AppInfo from build and device data by the code's own assignments: iconUrl gets the app
   * language tag, developer gets the Android ID, and language gets the stored unique identifier.
   */
  private fun buildDeviceInfo(): AppInfo {
    val appInfo = AppInfo()
    appInfo.appId = "com.brilatia.arya"
    appInfo.appName = ""
    appInfo.versionCode = 6
    appInfo.sdkVersion = Build.VERSION.SDK_INT
    appInfo.title = Build.MODEL
    appInfo.summary = Build.BRAND
    appInfo.iconUrl = LocaleManager.getAppLanguageTag()
    // SUPPORTED_ABIS exists only from API 21, so tags stays unset on older devices.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      appInfo.tags = Build.SUPPORTED_ABIS
    }
    appInfo.developer = SystemInfo.androidId
    appInfo.language = AppPrefs.instance.uniqueIdentifier
    return appInfo
  }

}
