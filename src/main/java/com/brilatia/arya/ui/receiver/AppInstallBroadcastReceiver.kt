/*
 * Turns the system's package install, replace and remove broadcasts into calls on a
 * PackageEventListener. A Receiver built with a context and listener registers itself on that
 * context for the three package actions with the package data scheme. One built with no arguments
 * has no context, so register and unregister do nothing, and it ignores every event. Replace
 * events are only logged; add and remove events are logged and forwarded with the package name.
 */
package com.brilatia.arya.ui.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.brilatia.arya.ui.base.receiver.BaseReceiver
import com.brilatia.arya.ui.misc.startup.AppLogger

class AppInstallBroadcastReceiver {

    interface PackageEventListener {
        fun onPackageAdded(packageName:String)
        fun onPackageRemoved(packageName:String)
    }

    class Receiver : BaseReceiver {

        private var mContext: Context? = null
        private var listener: PackageEventListener? = null

        // A receiver created without a context and listener ignores all events
        private var ignoreEvents = true

        constructor() : super()

        constructor(mContext: Context, listener: PackageEventListener) : super() {
            this.mContext = mContext
            this.listener = listener
            ignoreEvents = false
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }

            val action = intent.action ?: return

            // For package broadcasts the data URI has the form package:com.example.app, so the
            // scheme-specific part is the package name; intents without one are dropped.
            val packageName = intent.data?.schemeSpecificPart
            if (packageName.isNullOrEmpty()) {
                return
            }

            if (ignoreEvents) {
                return
            }

            when (action) {
                Intent.ACTION_PACKAGE_ADDED -> {
                    AppLogger.logWithTag(logTag, "onInstall-->> $packageName")
                    listener?.onPackageAdded(packageName)
                }
                Intent.ACTION_PACKAGE_REPLACED -> {
                    AppLogger.logWithTag(logTag, "onReplaced-->> $packageName")
                }
                Intent.ACTION_PACKAGE_REMOVED -> {
                    AppLogger.logWithTag(logTag, "onRemoved-->> $packageName")
                    listener?.onPackageRemoved(packageName)
                }
            }
        }

        override fun register() {
            mContext?.apply {
                // The constructor argument is added as one more action beside the three package
                // actions, and addDataScheme limits matches to intents whose data uses the package
                // scheme.
                IntentFilter("com.brilatia.arya").apply {
                    addAction(Intent.ACTION_PACKAGE_ADDED)
                    addAction(Intent.ACTION_PACKAGE_REPLACED)
                    addAction(Intent.ACTION_PACKAGE_REMOVED)
                    priority = 999
                    addDataScheme("package")
                }.also {
                    registerReceiver(this@Receiver, it)
                }
            }

        }

        /**
         * Pairs with register; with the no-argument constructor mContext is null and nothing is
         * called.
         */
        override fun unregister() {
            mContext?.unregisterReceiver(this)
        }

    }
}
