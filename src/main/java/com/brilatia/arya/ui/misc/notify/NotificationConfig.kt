/*
 * Holds the notification channel id and name, and derives integer notification ids by hashing
 * strings, so equal inputs always give the same id.
 */
package com.brilatia.arya.ui.misc.notify

object NotificationConfig{
    val channelId by lazy {
        "Notification-Id"
    }
    val channelName by lazy {
        "Notification-Name"
    }

    /**
     * For example, the same package name and version code always produce the same id, so a later
     * notify or cancel with it targets the earlier notification.
     */
    fun getInstallCompleteNotifyId(packName:String, versionCode:Long):Int{
        return "$packName-${versionCode}-InstallCompleted".hashCode()
    }

    fun getLocalAppsUpdateNotifyId():Int{
        return "LocalAppsUpdateNotifyId".hashCode()
    }
}
