/*
 * Immutable parameter object for an update request, filled through the nested UpdateParamsBuilder
 * and frozen by build(). Each builder setter assigns one field and returns the builder so calls
 * chain. build() hands the builder to the private secondary constructor, which copies every
 * builder value in order into the primary constructor. url, packageName, type and locale are
 * public vals; the others are private and read through getters. Neither class validates anything,
 * so empty strings or a zero version code pass through unchanged.
 */
package com.synetix.components.clientupdate

import com.synetix.components.clientupdate.network.ClientInfo
import com.brilatia.components.installer.model.Options
import java.util.Locale

/**
 * Param of update request
 */
class UpdateParams private constructor(val url: String, private val projectName: String, val packageName: String, private val versionCode: Long, val type: String?, private val autoDownload: Boolean, private val showDialog: Boolean, private val forceInstall: Boolean, val locale: Locale, private val notificationContent: String?, private val notificationTitle: String?, private val clientInfo: ClientInfo?, private val installOptions: Options?) {

    fun getProjectName(): String {
        return projectName
    }

    fun getVersionCode(): Long {
        return versionCode
    }

    fun isAutoDownload(): Boolean {
        return autoDownload
    }

    fun isShowDialog(): Boolean {
        return showDialog
    }

    fun isForceInstall(): Boolean {
        return forceInstall
    }

    fun getNotificationContent(): String? {
        return notificationContent
    }

    fun getNotificationTitle(): String? {
        return notificationTitle
    }

    fun getClientInfo(): ClientInfo? {
        return clientInfo
    }

    fun getInstallOptions(): Options? {
        return installOptions
    }

    /**
     * Reads the builder's values positionally into the primary constructor; if url, projectName or
     * packageName was never set, reading the lateinit property throws
     * UninitializedPropertyAccessException here.
     */
    private constructor(builder: UpdateParamsBuilder) : this(builder.url, builder.projectName, builder.packageName, builder.getVersionCode(), builder.getType(), builder.isAutoDownload(), builder.isShowDialog(), builder.isForceInstall(), builder.getLocale(), builder.getNotificationContent(), builder.getNotificationTitle(), builder.getClientInfo(), builder.getInstallOptions())

    /**
     * The builder keeps its values after build(), so calling build() twice yields two separate
     * objects holding the same values.
     */
    class UpdateParamsBuilder {

        // These lateinit properties have no default: setUrl, setProjectName and setPackageName
        // must all run before build().
        lateinit var url: String
        lateinit var projectName: String
        // Stays zero unless setVersionCode is called, and zero is passed on as is.
        private var versionCode: Long = 0
        lateinit var packageName: String
        private var type: String? = null
        private var autoDownload: Boolean = false
        private var showDialog: Boolean = false
        private var forceInstall: Boolean = false
        // The default is taken when the builder is created, so a later change of the default
        // locale is not seen unless setLocale is called.
        private var locale: Locale = Locale.getDefault()
        private var notificationContent: String? = null
        private var notificationTitle: String? = null
        private var clientInfo: ClientInfo? = null
        private var installOptions: Options? = null

        fun getVersionCode(): Long {
            return versionCode
        }

        fun getType(): String? {
            return type
        }

        fun isAutoDownload(): Boolean {
            return autoDownload
        }

        fun isShowDialog(): Boolean {
            return showDialog
        }

        fun isForceInstall(): Boolean {
            return forceInstall
        }

        fun getLocale(): Locale {
            return locale
        }

        fun getNotificationContent(): String? {
            return notificationContent
        }

        fun getNotificationTitle(): String? {
            return notificationTitle
        }

        fun getClientInfo(): ClientInfo? {
            return clientInfo
        }

        fun getInstallOptions(): Options? {
            return installOptions
        }

        fun setUrl(url: String): UpdateParamsBuilder {
            this.url = url
            return this
        }


        fun setProjectName(projectName: String): UpdateParamsBuilder {
            this.projectName = projectName
            return this
        }


        fun setPackageName(packageName: String): UpdateParamsBuilder {
            this.packageName = packageName
            return this
        }

        fun setVersionCode(versionCode: Long): UpdateParamsBuilder {
            this.versionCode = versionCode
            return this
        }

        fun setAutoDownload(autoDownload: Boolean): UpdateParamsBuilder {
            this.autoDownload = autoDownload
            return this
        }


        fun setShowDialog(showDialog: Boolean): UpdateParamsBuilder {
            this.showDialog = showDialog
            return this
        }

        fun setLocale(locale: Locale): UpdateParamsBuilder {
            this.locale = locale
            return this
        }


        fun setNotificationTitle(notificationTitle: String): UpdateParamsBuilder {
            this.notificationTitle = notificationTitle
            return this
        }

        // Unlike setNotificationTitle and setInstallOptions, this setter accepts null, which
        // clears a value set earlier.
        fun setClientInfo(clientInfo: ClientInfo?): UpdateParamsBuilder {
            this.clientInfo = clientInfo
            return this
        }

        fun setInstallOptions(installOptions: Options): UpdateParamsBuilder {
            this.installOptions = installOptions
            return this
        }


        // Returns a new snapshot; setter calls made on this builder afterwards do not change the
        // returned object.
        fun build(): UpdateParams {
            return UpdateParams(this)
        }
    }
}
