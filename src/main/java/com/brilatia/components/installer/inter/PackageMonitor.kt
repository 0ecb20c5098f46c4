/*
 * Passes the names of added or replaced packages to a PackageChangeListener. A single registered
 * flag on the object is shared by every PackageReceiver, so while one is registered, register on
 * any other does nothing.
 */
package com.brilatia.components.installer.inter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

object PackageMonitor {
    private var registered: Boolean = false

    /**
     * For a package: URI the scheme-specific part is the package name; null when the intent
     * carries no data.
     */
    private fun parsePackageName(intent: Intent): String? = intent.data?.schemeSpecificPart

    class PackageReceiver(private var context: Context, private var mPackageChangeListener: PackageChangeListener?) : BroadcastReceiver() {
        /**
         * Removal broadcasts match the filter but fall through both checks and are ignored.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (mPackageChangeListener == null) {
                return
            }
            if (Intent.ACTION_PACKAGE_ADDED == intent.action) {
                mPackageChangeListener?.onPackageChanged(context, PackageMonitor.parsePackageName(intent))
            }
            if (Intent.ACTION_PACKAGE_REPLACED == intent.action) {
                mPackageChangeListener?.onPackageChanged(context, PackageMonitor.parsePackageName(intent))
            }
        }

        fun register() {
            if (PackageMonitor.registered) return
            val filter = IntentFilter(context.packageName).apply {
                priority = IntentFilter.SYSTEM_HIGH_PRIORITY - 1
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addAction(Intent.ACTION_PACKAGE_REPLACED)
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                // Package broadcasts carry a package: URI, so without this scheme the filter would
                // match none of them.
                addDataScheme("package")
            }
            context.registerReceiver(this, filter)
            PackageMonitor.registered = true
        }

        fun unregister() {
            try {
                // Any exception from unregistering is swallowed and leaves the flag set.
                if (!PackageMonitor.registered) return
                context.unregisterReceiver(this)
                PackageMonitor.registered = false
            } catch (e: Exception) {
            }
        }
    }

    interface PackageChangeListener {
        fun onPackageChanged(context: Context, packageName: String?)
    }
}
