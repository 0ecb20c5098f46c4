/*
 * Base for preference screens. onCreatePreferences fills the host fields, inflates the preference
 * XML that getLayoutId names, and then calls two setup hooks in a fixed order. onResume calls a
 * reload hook each time, and onDestroyView cancels running coroutines.
 */
package com.brilatia.arya.ui.base.fragment

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

abstract class BasePreferenceFragment : PreferenceFragmentCompat() {
    protected lateinit var mFragment: Fragment
    protected lateinit var mContext: Context
    protected lateinit var mActivity: FragmentActivity
    protected val hostFragment: Fragment get() = mFragment
    protected val hostActivity: FragmentActivity get() = mActivity
    private val logTag by lazy { javaClass.simpleName }
    
    /**
     * Common CoroutineScope for child fragments to use.
     * Its coroutines are cancelled in onDestroyView; the scope stays usable for the next view.
     */
    protected val coroutineScope by lazy {
        // SupervisorJob keeps one failing child coroutine from cancelling its siblings or the
        // scope itself.
        CoroutineScope(
            Dispatchers.Main.plus(SupervisorJob())
        )
    }

    protected abstract fun getLayoutId(): Int

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // These are set before the hooks run, so overrides of onPreferenceInit and
        // onPreferenceReady can use them; reading them any earlier throws, because they are
        // lateinit.
        mFragment = this
        mContext = requireContext()
        mActivity = requireActivity()
        addPreferencesFromResource(getLayoutId())
        onPreferenceInit()
        onPreferenceReady()
    }

    protected open fun onPreferenceInit() {}

    protected open fun onPreferenceReady() {}

    override fun onResume() {
        super.onResume()
        onResumeLoad()
    }

    protected open fun onResumeLoad() {}

    override fun onDestroyView() {
        coroutineScope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }
}
