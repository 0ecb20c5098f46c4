/*
 * Builds one parcelable app summary from many sources: store summaries and details, update
 * records, download bundles, local APK and XAPK files, installed apps, or a bare package name.
 * Each factory starts from an all-defaults instance and, inside apply, copies over only the fields
 * its source supplies. Anything a source lacks keeps its default: empty strings, versionCode -1,
 * rating 0, iconType Network and a null priceInfo. iconType marks where the icon should come from,
 * and PriceInfo carries the price strings with nulls turned into empty text.
 */
package com.brilatia.arya.ui.activity.bean

import android.os.Parcelable
import com.synetix.components.appmarket.core.model.AppDetail
import com.synetix.components.appmarket.core.model.AppPrice
import com.synetix.components.appmarket.core.model.AppSummary
import com.synetix.components.appmarket.core.model.AppUpdate
import com.synetix.components.appmarket.core.model.OfficialAppUpdate
import com.brilatia.arya.app.getOriginalIconUrl
import com.brilatia.arya.ui.misc.download.DownloadTaskBundle
import com.brilatia.arya.utils.bean.ApkInfo
import com.brilatia.arya.utils.bean.AppInfo
import com.brilatia.arya.utils.bean.XApkInfo
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel write and read code from the constructor properties, so any new
 * field must be a constructor parameter to survive being passed through a Parcel.
 */
@Parcelize
class SimpleAppInfo(
    var appName: String = String(),
    var packageName: String = String(),
    var versionCode: Long = -1,
    var iconUrl: String = String(),
    var versionId: String = String(),
    var signatures: String = String(),
    var rating: Float = 0f,
    var developerId: String = String(),
    var developerName: String = String(),
    var xApkFilePath: String = String(),
    var apkFilePath: String = String(),

    var iconType: IconType = IconType.Network,
    var priceInfo: PriceInfo? = null
) : Parcelable {

    /**
     * The companion is named factory, so callers may write either
     * SimpleAppInfo.fromAppSummary(...) or SimpleAppInfo.factory.fromAppSummary(...).
     */
    companion object factory {
        fun fromAppSummary(appSummary: AppSummary): SimpleAppInfo = SimpleAppInfo().apply {
            appName = appSummary.label.orEmpty()
            // With no icon, iconUrl stays an empty string.
            appSummary.icon?.also {
                this.iconUrl = it.getOriginalIconUrl()
            }
            // A missing digest leaves packageName, versionId and signatures empty and versionCode
            // at -1.
            appSummary.appDigest?.also {
                this.packageName = it.packageName
                this.versionCode = it.versionCode
                this.versionId = it.versionId
                this.signatures = it.signatures
            }
            rating = appSummary.averageStar
            appSummary.developer?.also {
                this.developerId = it.id
                this.developerName = it.name
            }
            appSummary.appPrice?.also {
                this.priceInfo = PriceInfo.fromAppPrice(it)
            }
            // Assigning Network here only restates the default, so its position after the other
            // fields has no effect.
            iconType = IconType.Network
        }

        fun fromAppDetail(appDetail: AppDetail): SimpleAppInfo = SimpleAppInfo().apply {
            iconType = IconType.Network
            appName = appDetail.appName.orEmpty()
            appDetail.appIcon?.also {
                this.iconUrl = it.getOriginalIconUrl()
            }
            appDetail.appDigest?.also {
                this.packageName = it.packageName
                this.versionCode = it.versionCode
                this.versionId = it.versionId
                this.signatures = it.signatures
            }
            rating = appDetail.averageStar
            appDetail.developer?.also {
                this.developerId = it.id
                this.developerName = it.name
            }
            appDetail.appPrice?.also {
                this.priceInfo = PriceInfo.fromAppPrice(it)
            }
        }

        fun fromXApkInfo(xApkInfo: XApkInfo): SimpleAppInfo = SimpleAppInfo().apply {
            val xapkParser = xApkInfo.xApk
            iconType = IconType.XApk
            appName = xapkParser.label.orEmpty()
            packageName = xapkParser.packageName.orEmpty()
            // The parser's versionCode is a nullable number widened to Long, and null falls back
            // to the -1 unknown marker.
            versionCode = xapkParser.versionCode?.toLong() ?: -1
            // Only xApkFilePath is filled; apkFilePath and iconUrl stay empty because iconType
            // XApk points at the file instead.
            xApkFilePath = xApkInfo.path
        }

        /**
         * Values are assigned without orEmpty, so these ApkInfo fields must already have non-null
         * types to compile here.
         */
        fun fromApkInfo(apkInfo: ApkInfo): SimpleAppInfo = SimpleAppInfo().apply {
            appName = apkInfo.label
            packageName = apkInfo.packageName
            versionCode = apkInfo.versionCode
            apkFilePath = apkInfo.path
            iconType = IconType.Apk
        }

        /**
         * Only packageName is set; rating, version, names and icon stay at their defaults and
         * iconType remains Network.
         */
        fun fromPackageName(packageName: String): SimpleAppInfo = SimpleAppInfo().apply {
            this.packageName = packageName
        }

        /**
         * No file path or icon URL is recorded; iconType App marks that the icon comes from the
         * installed package.
         */
        fun fromInstalledApp(appInfo: AppInfo): SimpleAppInfo = SimpleAppInfo().apply {
            iconType = IconType.App
            appName = appInfo.label
            packageName = appInfo.packageName
            versionCode = appInfo.versionCode
        }

        /**
         * Unlike the summary and detail factories, this copies neither rating nor price, so rating
         * stays 0 and priceInfo null.
         */
        fun fromAppVersion(appVersion: OfficialAppUpdate): SimpleAppInfo {
            val appDigest = appVersion.appDigest
            val developer = appVersion.developer
            return SimpleAppInfo().apply {
                iconType = IconType.Network
                appVersion.icon?.also {
                    this.iconUrl = it.getOriginalIconUrl()
                }
                appName = appVersion.label.orEmpty()
                appDigest?.also {
                    this.signatures = it.signatures
                    this.versionId = it.versionId
                    this.packageName = it.packageName
                    this.versionCode = it.versionCode
                }
                developer?.also {
                    this.developerId = it.id
                    this.developerName = it.name
                }
            }
        }

        /**
         * The digest and task info are read without null checks, while the icon and developer are
         * optional.
         */
        fun fromDownloadParams(downloadParams: DownloadTaskBundle): SimpleAppInfo {
            val appDigest = downloadParams.appDigest
            val taskInfo = downloadParams.appTaskInfo
            val developer = downloadParams.developer

            return SimpleAppInfo().apply {
                iconType = IconType.Network
                appName = taskInfo.label
                taskInfo.icon?.also {
                    this.iconUrl = it.getOriginalIconUrl()
                }
                signatures = appDigest.signatures
                versionId = appDigest.versionId
                packageName = appDigest.packageName
                versionCode = appDigest.versionCode
                developer?.also {
                    this.developerId = it.id
                    this.developerName = it.name
                }
            }
        }

        /**
         * Fills the same fields as fromAppVersion, with the digest, icon and developer each copied
         * only when present.
         */
        fun fromAppUpdate(appUpdate: AppUpdate): SimpleAppInfo {
            val appDigest = appUpdate.appDigest

            return SimpleAppInfo().apply {
                iconType = IconType.Network
                appName = appUpdate.label.orEmpty()
                appUpdate.icon?.also {
                    this.iconUrl = it.getOriginalIconUrl()
                }
                appDigest?.also {
                    this.signatures = it.signatures
                    this.versionId = it.versionId
                    this.packageName = it.packageName
                    this.versionCode = it.versionCode
                }
                appUpdate.developer?.also {
                    this.developerId = it.id
                    this.developerName = it.name
                }
            }
        }
    }

    @Parcelize
    class PriceInfo(
        var priceOld: String = String(),
        var gpDetailUrl: String = String(),
        var price: String = String(),
        var priceDiscount: String = String()
    ) : Parcelable {
        companion object {
            /**
             * Each null price field becomes an empty string; for example, a null priceDiscount is
             * stored as "".
             */
            fun fromAppPrice(appPrice: AppPrice) = PriceInfo().apply {
                priceOld = appPrice.priceOld.orEmpty()
                gpDetailUrl = appPrice.gpDetailUrl.orEmpty()
                price = appPrice.price.orEmpty()
                priceDiscount = appPrice.priceDiscount.orEmpty()
            }
        }
    }

    /**
     * Records the kind of source a SimpleAppInfo was built from, and with it where its icon should
     * be loaded from.
     */
    enum class IconType {
        Network,
        Apk,
        App,
        XApk,
    }
}
