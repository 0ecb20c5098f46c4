/*
 * Request target codes; the sender rejects any value but APKPURE with ENQUEUE.
 */
package com.synetix.components.clientupdate.network

/**
 * Request target
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ReqTarget {
    companion object RequestTargetInstance {
        const val APKPURE = 4
    }
}
