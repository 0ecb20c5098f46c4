package com.brilatia.arya.ui.base.fragment

import android.content.Context
import androidx.appcompat.widget.Toolbar

/**
 * Fragment configured by a FragmentSingleConfigBean; the config stays null until setSingleConfig
 * is called.
 */
abstract class SingleConfigFragment : BaseDownloadFragment() {
    private var singleConfigBean: FragmentSingleConfigBean? = null

    protected val singleConfigOrNull: FragmentSingleConfigBean?
        get() = singleConfigBean

    val singleConfig: FragmentSingleConfigBean? get() = singleConfigOrNull

    fun setSingleConfig(fragmentSingleConfigBean: FragmentSingleConfigBean) {
        this.singleConfigBean = fragmentSingleConfigBean
    }

    open fun clearToolbarMenu(mContext: Context, actToolbar: Toolbar) {
        actToolbar.menu.clear()
    }
}
