/*
 * Handles two jobs after an install: it shows a notification for an AppInfo, or it deletes a
 * downloaded file by task id. onHandleIntent picks the job from the intent action and passes the
 * payload to InstallCompletePresenter. The presenter is attached in onCreate and detached in
 * onDestroy. Intents with an unknown action or without the expected payload are dropped.
 */
package com.brilatia.arya.ui.service

import android.content.Context
import android.content.Intent
import com.brilatia.arya.ui.base.service.BaseIntentService
import com.brilatia.arya.ui.service.presenter.InstallCompletePresenter
import com.brilatia.arya.ui.service.view.AssistServiceView
import com.brilatia.arya.utils.bean.AppInfo

class AssistIntentService : BaseIntentService(AssistIntentService::class.java.simpleName), AssistServiceView {
    private val presenter by lazy {
        InstallCompletePresenter()
    }

    override fun onCreate() {
        super.onCreate()
        presenter.attachView(this)
    }

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)
        // The "param_key_data" key holds a parcelable AppInfo for the show action and a String
        // task id for the delete action, so the way it is read must match the action.
        when (intent?.action) {
            "install_complete_show_notify" -> {
                intent.getParcelableExtra<AppInfo>("param_key_data")?.let {
                    presenter.showInstallComplete(self, it)
                }
            }
            "install_complete_delete_file" -> {
                intent.getStringExtra("param_key_data")?.let {
                    presenter.deleteDownloadedFile(self, it)
                }
            }
        }
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    companion object {
        /**
         * Only the show action has a factory; AppServiceStarter.startDeleteFileService builds the
         * delete intent with the action and a String id.
         */
        fun newIntent(mContext: Context, appInfo: AppInfo): Intent {
            return Intent(mContext, AssistIntentService::class.java).apply {
                action = "install_complete_show_notify"
                putExtra("param_key_data", appInfo)
            }
        }
    }
}
