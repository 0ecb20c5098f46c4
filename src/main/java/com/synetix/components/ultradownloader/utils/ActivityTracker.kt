/*
 * Keeps a process-wide stack of activities that are currently started, so other code can ask for
 * the top one without holding a reference itself. init stores the Application and registers
 * lifecycle callbacks once. After that, each onActivityStarted pushes the activity, each
 * onActivityStopped removes it, and topActivity reads the last pushed entry.
 */
package com.synetix.components.ultradownloader.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.Stack

internal class ActivityTracker private constructor() {

    private val activityStack: Stack<Activity> by lazy { Stack<Activity>() }
    private val callbacks: LifecycleCallbacks by lazy { LifecycleCallbacks() }
    private var callbacksRegistered = false

    /**
     * Null when no activity is started; otherwise it is the most recently started activity that
     * has not yet stopped.
     */
    val topActivity: Activity?
        get() = if (activityStack.isEmpty()) null else activityStack.lastElement()


    private inner class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStarted(activity: Activity) {
            activityStack.add(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            // Removes the activity wherever it sits in the stack, since stop order need not match
            // start order.
            activityStack.remove(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }
    }

    private fun registerCallbacks() {
        // The flag keeps the callbacks from being registered twice; later init calls only replace
        // the stored application.
        if (!callbacksRegistered) {
            callbacksRegistered = true
            application?.registerActivityLifecycleCallbacks(callbacks)
        }
    }

    companion object {

        private var sInstance: ActivityTracker? = null

        val instance: ActivityTracker
            get() {
                if (sInstance == null) synchronized(ActivityTracker::class.java) {
                    if (sInstance == null) {
                        sInstance = ActivityTracker()
                    }
                }
                return sInstance!!
            }

        private var application: Application? = null

        fun init(mApplication: Application) {
            application = mApplication
            instance.registerCallbacks()
        }
    }
}
