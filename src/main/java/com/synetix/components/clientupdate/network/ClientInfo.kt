/*
 * Immutable identity of the calling app: user agent, package name, version code, plus optional
 * channel and device id, passed to the sender's ClientInfoInterceptor.
 */
package com.synetix.components.clientupdate.network

class ClientInfo(private val userAgent: String, private val packageName: String, private val versionCode: Long, private val channel: String?, private val deviceId: String?) {

    fun getUserAgent(): String {
        return userAgent
    }

    fun getPackageName(): String {
        return packageName
    }

    fun getVersionCode(): Long {
        return versionCode
    }

    fun getChannel(): String? {
        return channel
    }

    fun getDeviceId(): String? {
        return deviceId
    }


}
