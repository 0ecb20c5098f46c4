/*
 * Source-only annotation; its named companion object defines no constants.
 */
package com.synetix.components.clientupdate.network

/**
 * Config for update
 */
@Retention(AnnotationRetention.SOURCE)
annotation class UpdateConfig {
    companion object UpdateConfigInstance
}
