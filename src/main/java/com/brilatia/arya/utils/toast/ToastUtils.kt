package com.brilatia.arya.utils.toast

import android.content.Context

import androidx.annotation.StringRes

object ToastUtils {
    fun showToast(mContext: Context, @StringRes resId: Int, duration: Duration = Duration.SHORT) {
        showToast(mContext, mContext.getString(resId), duration)
    }

    fun showToast(mContext: Context, text: String?, duration: Duration = Duration.SHORT) {
        // Null or empty text shows nothing, so callers can pass optional messages without checking
        // them.
        if (!text.isNullOrEmpty()) {
            es.dmoral.toasty.Toasty.normal(mContext, text, duration.time).show()
        }
    }
}
