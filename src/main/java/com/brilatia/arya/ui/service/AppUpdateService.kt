/*
 * Runs an update check each time the service is started. onStartCommand reads two boolean flags
 * from the intent and passes them to UpdateCheckPresenter.checkUpdates. The presenter is created
 * lazily, attached to this service in onCreate, and detached in onDestroy before the base
 * teardown. newIntent builds the intent whose extras onStartCommand reads.
 */
package com.brilatia.arya.ui.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.brilatia.arya.ui.base.service.BaseService
import com.brilatia.arya.ui.misc.startup.AppLogger
import com.brilatia.arya.ui.service.presenter.UpdateCheckPresenter
import com.brilatia.arya.ui.service.view.AppUpdateServiceView

class AppUpdateService : BaseService(), AppUpdateServiceView {
    // Binding is not supported
    fun createBinder(intent: Intent?): Nothing? {
        return null
    }

    private val presenter by lazy {
        UpdateCheckPresenter(logTag)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return createBinder(intent)
    }

    override fun onCreate() {
        super.onCreate()
        presenter.attachView(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            AppLogger.logWithTag(logTag, "onStartCommand ${it.action}")
            // A null intent skips the check. Missing extras default to checking the time and not
            // notifying, although newIntent always sets both.
            val checkTime = it.getBooleanExtra("param_key_check_time", true)
            val notify = it.getBooleanExtra("param_key_notify", false)
            presenter.checkUpdates(self, checkTime, notify)
        }
        // Not sticky, so the system does not restart the service for this command if it is killed.
        return Service.START_NOT_STICKY
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    companion object {
        fun newIntent(mContext: Context, checkTime: Boolean, notify: Boolean): Intent {
            return Intent(mContext, AppUpdateService::class.java).apply {
                putExtra("param_key_check_time", checkTime)
                putExtra("param_key_notify", notify)
            }
        }
    }
}
