/*
 * Single callback telling a listener that observed data has changed.
 */
package com.synetix.components.downloader.misc

interface Notifier {
    fun notifyChanged()
}
