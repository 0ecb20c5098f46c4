/*
 * Sets up the application process. onCreate first stores this instance in the companion's static
 * fields. It then registers a completion receiver, whose callback starts the app update. After
 * that it runs locale, startup, activity-stack, analytics, icon, database, market SDK and
 * downloader setup in that order. onLowMemory hands the context to GlideDiskCache.clearMemory, and
 * onTerminate unregisters what onCreate registered.
 */
package com.brilatia.arya.app

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.brilatia.arya.model.db.AppDatabaseInitializer
import com.brilatia.arya.model.net.glide.GlideDiskCache
import com.brilatia.arya.ui.misc.ActivityStackManager
import com.brilatia.arya.ui.misc.AppInstallManager
import com.brilatia.arya.ui.misc.IconHelper
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.api.AppMarketInitializer
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import com.brilatia.arya.ui.misc.navigation.AppServiceStarter
import com.brilatia.arya.ui.misc.startup.AppInitializer
import com.brilatia.arya.ui.receiver.CompletedActions.CompletedListener
import com.brilatia.arya.ui.receiver.CompletedActions.CompletedReceiver
import com.brilatia.arya.utils.locale.ContextLocaleHelper

class App : MultiDexApplication() {

    /**
     * Built on first access from mContext, so it must not be touched before onCreate assigns
     * mContext, or the lateinit read throws.
     */
    private val receiverRegistry by lazy {
        newReceiverRegistry(mContext)
    }

    override fun onCreate() {
        super.onCreate()
        // These assignments come first because the lazy receiverRegistry and getString both read
        // mContext.
        mContext = this
        instance = this
        
        // First access here builds the CompletedReceiver, and onTerminate unregisters this same
        // object.
        receiverRegistry.register()
        
        ContextLocaleHelper.applyLocale(this)
        
        AppInitializer.setup(this)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        
        ActivityStackManager.init(this)
        // init has to run before getInstance, and register pairs with the unregister in
        // onTerminate.
        ActivityStackManager.getInstance().register()
        AnalyticsHelper.initFirebase(this)
        IconHelper.init(this)
        AppDatabaseInitializer.init(this)
        AppInstallManager.initialize()
        AppMarketInitializer.initSdk(this)
        DownloadManagerHelper.initDownloader(this)
    }

    override fun onLowMemory() {
        GlideDiskCache.clearMemory(mContext)
        super.onLowMemory()
    }

    override fun onTerminate() {
        receiverRegistry.unregister()
        ActivityStackManager.getInstance().unregister()
        super.onTerminate()
    }

    private fun newReceiverRegistry(context: Context): CompletedReceiver {
        return CompletedReceiver(context, ReceiverCallback(context))
    }

    /**
     * Turns the receiver's completion event into an app-update start, using the application
     * context passed from newReceiverRegistry.
     */
    class ReceiverCallback(private val context: Context) : CompletedListener {
        override fun onCompleted() {
            AppServiceStarter.startAppUpdate(context)
        }
    }

    companion object {
        /**
         * Both are set only in onCreate, and reading either before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: App
            private set
        lateinit var mContext: Context
            private set

        /**
         * Looks up a string resource through the application context, and throws if called before
         * onCreate has set mContext.
         */
        fun getString(resId: Int): String = mContext.getString(resId)
    }
}
