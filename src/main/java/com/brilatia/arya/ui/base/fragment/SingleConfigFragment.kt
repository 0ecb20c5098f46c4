package com.brilatia.arya.ui.base.fragment

import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.Toolbar

/**
 * Fragment configured by a FragmentSingleConfigBean; the config stays null until setSingleConfig
 * is called. It is kept in the arguments, so a fragment that the system recreates still has it.
 */
abstract class SingleConfigFragment : BaseDownloadFragment() {
    private val singleConfigBean: FragmentSingleConfigBean?
        get() = arguments?.getParcelable("key_single_config")

    protected val singleConfigOrNull: FragmentSingleConfigBean?
        get() = singleConfigBean

    val singleConfig: FragmentSingleConfigBean? get() = singleConfigOrNull

    fun setSingleConfig(fragmentSingleConfigBean: FragmentSingleConfigBean) {
        arguments = (arguments ?: Bundle()).apply { putParcelable("key_single_config", fragmentSingleConfigBean) }
    }

    open fun clearToolbarMenu(mContext: Context, actToolbar: Toolbar) {
        actToolbar.menu.clear()
    }
}
