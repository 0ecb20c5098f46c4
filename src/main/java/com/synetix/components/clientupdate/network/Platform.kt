/*
 * Source-only annotation; its named companion object defines no constants.
 */
package com.synetix.components.clientupdate.network

/**
 * API platform
 */
@Retention(AnnotationRetention.SOURCE)
annotation class Platform {
    companion object PlatformInstance
}
