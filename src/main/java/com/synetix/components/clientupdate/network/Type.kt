/*
 * Source-only annotation; its named companion object defines no constants.
 */
package com.synetix.components.clientupdate.network

/**
 * ApiRequest type
 */
@Retention(AnnotationRetention.SOURCE)
annotation class Type {
    companion object RequestTypeInstance
}
