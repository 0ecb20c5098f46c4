/*
 * Keeps a process-wide record of which activities are currently started, so code without an
 * activity reference can find one to show UI on. init stores the application and registers the
 * lifecycle callbacks once. Started activities are pushed and stopped ones removed, and
 * getTopActivity returns the most recently started one still present. Until init is called the
 * stack stays empty and getTopActivity returns null.
 */
package com.synetix.components.downloader.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.Stack

class ActivityTracker private constructor() {
    companion object {
        private var application: Application? = null

        private var instance: ActivityTracker? = null

        fun getInstance(): ActivityTracker {
            if (instance == null) {
                synchronized(ActivityTracker::class.java) {
                    if (instance == null)
                        instance = ActivityTracker()
                }
            }

            return instance!!
        }

        fun init(mApplication: Application) {
            application = mApplication
            getInstance().registerCallbacks()
        }
    }

    /**
     * Guards registerCallbacks so that calling init more than once does not register the same
     * callbacks twice.
     */
    private var registered = false

    private val activities: Stack<Activity> by lazy {
        Stack<Activity>()
    }

    private val callbacks: LifecycleCallbacks by lazy { LifecycleCallbacks() }

    private inner class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }

        override fun onActivityStarted(activity: Activity) {
            activities.add(activity)
        }

        override fun onActivityResumed(activity: Activity) {

        }

        override fun onActivityPaused(activity: Activity) {

        }

        /**
         * An activity that is stopped and then started again is appended again, so it returns to
         * the top.
         */
        override fun onActivityStopped(activity: Activity) {
            activities.remove(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun getTopActivity(): Activity? {
        return if (activities.isEmpty()) null else activities.lastElement()
    }

    private fun registerCallbacks() {
        if (!registered) {
            registered = true
            application?.registerActivityLifecycleCallbacks(callbacks)
        }
    }
}
