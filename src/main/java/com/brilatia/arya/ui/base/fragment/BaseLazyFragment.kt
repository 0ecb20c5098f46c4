package com.brilatia.arya.ui.base.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brilatia.arya.ui.misc.startup.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

/**
 * Defers loading until first shown: onFirstLazyLoad runs once, then onVisibleLoad whenever the
 * fragment is loaded, visible and resumed.
 */
abstract class BaseLazyFragment : Fragment() {
    protected lateinit var mFragment: Fragment
    protected lateinit var mContext: Context
    protected lateinit var mActivity: FragmentActivity
    protected val hostFragment: Fragment get() = mFragment
    protected val hostContext: Context get() = mContext
    protected val hostActivity: FragmentActivity get() = mActivity

    private var rootView: View? = null
    private var lazyLoaded = false
    protected val logTag by lazy { javaClass.simpleName }
    private var shouldLoadOnResume = true
    
    /**
     * Common CoroutineScope for child fragments to use.
     * Its coroutines are cancelled in onDestroyView; the scope stays usable for the next view.
     */
    protected val coroutineScope by lazy {
        CoroutineScope(
            Dispatchers.Main.plus(SupervisorJob())
        )
    }

    fun setShouldLoadOnResume(shouldLoad: Boolean) {
        shouldLoadOnResume = shouldLoad
    }

    protected abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFragment = this
        mContext = requireContext()
        mActivity = requireActivity()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is kept after onDestroyView and reused, so it is detached from any old parent
        // before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
        }
        val parent = rootView?.parent
        if (parent is ViewGroup) {
            parent.removeView(rootView)
        }
        // initView runs on every onCreateView, even with the reused view, so overrides must handle
        // repeated calls.
        initView(rootView!!)
        return rootView
    }

    protected fun currentActivity(): Activity? = activity

    protected open fun initView(rootView: View) {
        AppLogger.logWithTag(logTag, "initView")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only trigger lazy load if this fragment is already visible to user
        if (userVisibleHint && !lazyLoaded) {
            // lazyLoaded is never reset, so onFirstLazyLoad runs at most once per instance, even
            // across view recreation.
            lazyLoaded = true
            onFirstLazyLoad(rootView!!)
            loadIfVisible() // Call load if fragment is both visible AND resumed
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Guard: skip if view is not yet created
        if (view == null) {
            // super has already stored the hint, so onViewCreated acts on it once the view exists.
            return
        }
        if (isVisibleToUser) {
            if (!lazyLoaded) {
                lazyLoaded = true
                onFirstLazyLoad(rootView!!)
            } else {
                onRevisible(rootView!!)
            }
        } else {
            onHidden() // View becomes invisible
        }
        loadIfVisible()
    }

    /**
     * Called once — when the view is first displayed.
     */
    protected open fun onFirstLazyLoad(rootView: View) {
        AppLogger.logWithTag(logTag, "onLazyLoad")
    }

    /**
     * Called again when the view returns to the foreground.
     */
    protected open fun onRevisible(rootView: View) {
    }

    /**
     * Called when the view leaves the foreground.
     * Override to pause resources like video, timers, etc.
     */
    protected open fun onHidden() {
    }

    override fun onResume() {
        super.onResume()
        // Skip automatic loading for fragments that should load data manually
        if (shouldLoadOnResume) {
            // When there is a parent fragment, this one loads only if that fragment is a
            // BaseLazyFragment with shouldLoadOnResume set.
            val visibleFragment = this.parentFragment
            if (visibleFragment != null) {
                // Load only if that fragment is a BaseLazyFragment that also loads on resume
                if (visibleFragment is BaseLazyFragment && visibleFragment.shouldLoadOnResume) {
                    loadIfVisible()
                }
            } else {
                // Call load if fragment is both visible AND resumed
                loadIfVisible()
            }
        }
    }

    fun loadIfVisible() {
        // onVisibleLoad can run many times: on each resume and each time the fragment becomes
        // visible again.
        if (lazyLoaded && userVisibleHint && isResumed) {
            onVisibleLoad()
        }
    }

    /**
     * Called when the fragment has been lazily loaded and is both visible to the user and resumed.
     * Override this method to implement data loading logic.
     */
    protected open fun onVisibleLoad() {}

    override fun onDestroyView() {
        coroutineScope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }
}
