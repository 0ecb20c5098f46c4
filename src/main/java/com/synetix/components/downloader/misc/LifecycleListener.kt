/*
 * Callback pair for a component starting and stopping its work.
 */
package com.synetix.components.downloader.misc

interface LifecycleListener {
    fun onStart()

    fun onStop()

}
