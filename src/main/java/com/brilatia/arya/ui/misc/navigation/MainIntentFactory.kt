/*
 * Builds MainActivity intents that differ only in the param_intent_type extra, set to
 * main_download_manager or main_update. Callers start these intents themselves.
 */
package com.brilatia.arya.ui.misc.navigation

import android.content.Context
import android.content.Intent
import com.brilatia.arya.ui.activity.MainActivity

object MainIntentFactory {

    fun getDownloadManagerIntent(mContext: Context): Intent {
        return MainActivity.createIntent(mContext).apply {
            putExtra("param_intent_type", "main_download_manager")
        }
    }

    fun getUpdateIntent(mContext: Context): Intent {
        return MainActivity.createIntent(mContext).apply {
            putExtra("param_intent_type", "main_update")
        }
    }
}
