/*
 * Lazily creates one shared JobManager from the birbit job queue library, configured to run
 * exactly three consumer threads. getInstance uses double-checked locking on a volatile field, so
 * concurrent callers get the same instance, and initialize just forces that creation early.
 * RetryThrowable is the marker that download jobs throw to ask for a retry.
 */
package com.brilatia.arya.ui.misc.download

import android.content.Context
import com.brilatia.arya.app.App
import com.birbit.android.jobqueue.JobManager
import com.birbit.android.jobqueue.config.Configuration

class DownloadJobManager {

    private fun createJobManager(context: Context): JobManager {
        // Min and max consumer counts are both 3, so three jobs can run at once; idle consumers
        // are kept alive for 120 seconds.
        val builder = Configuration.Builder(context)
            .minConsumerCount(3)
            .maxConsumerCount(3)
            .loadFactor(3)
            .consumerKeepAlive(120)

        return JobManager(builder.build())
    }

    class RetryThrowable : Throwable()

    companion object {
        @Volatile
        private var instance: JobManager? = null

        fun initialize() {
            getInstance()
        }

        /**
         * Needs App.mContext to be set before the first call.
         */
        private fun buildJobManager() = DownloadJobManager().createJobManager(App.mContext)

        fun getInstance(): JobManager {
            if (instance == null) {
                synchronized(JobManager::class.java) {
                    if (instance == null) {
                        instance = buildJobManager()
                    }
                }
            }
            return instance!!
        }
    }
}
