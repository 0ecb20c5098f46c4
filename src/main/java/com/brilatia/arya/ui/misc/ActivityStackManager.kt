/*
 * Tracks which activities are currently started by registering lifecycle callbacks on the
 * Application stored by init. An activity is pushed when it starts and removed when it stops, so
 * the stack's last element is the most recently started activity that is still visible. init must
 * run before register; otherwise register sets the flag but registers nothing, and later calls
 * return early. One shared instance comes from getInstance, and finishAll finishes every tracked
 * activity.
 */
package com.brilatia.arya.ui.misc

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.brilatia.arya.ui.base.activity.BaseActivity
import java.util.Stack
import kotlinx.coroutines.CoroutineScope

class ActivityStackManager private constructor() {

    /**
     * Created lazily and then reused, so unregister removes the same callback object that register
     * added.
     */
    private val lifecycleTracker: ActivityLifecycleTracker by lazy { ActivityLifecycleTracker() }
    /**
     * Holds the activities that are started but not yet stopped, ordered by start time.
     */
    private val activityStack: Stack<Activity> by lazy { Stack<Activity>() }

    private inner class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityStarted(activity: Activity) {
            activityStack.add(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        }

        /**
         * Stopped activities leave the stack, so the count covers visible activities rather than
         * all created ones.
         */
        override fun onActivityStopped(activity: Activity) {
            activityStack.remove(activity)
        }
    }

    fun getActivityCount(): Int {
        return activityStack.size
    }

    /**
     * Example: A starts, then B starts, so B is returned; once B stops, A is returned; with
     * nothing started the result is null.
     */
    fun getTopActivity(): Activity? {
        return if (activityStack.isEmpty()) {
            null
        } else {
            activityStack.lastElement()
        }
    }

    /**
     * Returns null when nothing is started or when the top activity is not a BaseActivity.
     */
    fun getTopScope(): CoroutineScope? {
        val topActivity = getTopActivity()
        if (topActivity is BaseActivity) {
            return topActivity.coroutineScope
        } else {
            return null
        }
    }

    fun register() {
        // The flag makes repeated calls harmless, so the tracker is never added twice.
        if (registered) {
            return
        }
        registered = true
        application?.registerActivityLifecycleCallbacks(lifecycleTracker)
    }

    fun unregister() {
        if (!registered) {
            return
        }
        registered = false
        application?.unregisterActivityLifecycleCallbacks(lifecycleTracker)
    }

    fun finishAll() {
        synchronized(activityStack) {
            activityStack.forEach {
                // Activities that are already finishing are skipped, so finish is called at most
                // once for each of them in this pass.
                if (!it.isFinishing) {
                    it.finish()
                }
            }
        }
    }

    companion object {
        private var instance: ActivityStackManager? = null

        private var application: Application? = null

        fun getInstance(): ActivityStackManager {
            // The first call creates the instance under the class lock, with a second null check
            // inside; every later call returns the stored instance.
            if (instance == null) {
                //同步代码块
                synchronized(ActivityStackManager::class.java) {
                    if (instance == null) {
                        ActivityStackManager().let {
                            instance = it
                            return@let
                        }
                    }
                }
            }
            return instance!!
        }

        fun init(mApplication: Application) {
            application = mApplication
        }
    }

    private var registered = false
}
