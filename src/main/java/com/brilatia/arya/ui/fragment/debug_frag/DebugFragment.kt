/*
 * Each row's label text from the layout is saved first, so a count or size can be appended in
 * parentheses and later reset to the bare label. The presenter is attached on first lazy load and
 * then asked for the cache size, which comes back through showCacheSize. Clearing the cache is
 * reported through onCacheCleared. Changing the market URL is reported through
 * onMarketBaseUrlChanged, which restarts the app, and so does toggling anti-spider. The presenter
 * is detached in onDestroyView.
 */
package com.brilatia.arya.ui.fragment.debug_frag

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.synetix.components.ultradownloader.UltraDownloader
import com.brilatia.arya.R
import com.brilatia.arya.model.prefs.DebugPrefs
import com.brilatia.arya.ui.base.fragment.SingleConfigFragment
import com.brilatia.arya.ui.fragment.debug_frag.contract.DebugContract
import com.brilatia.arya.ui.fragment.debug_frag.presenter.DebugPresenter
import com.brilatia.arya.ui.misc.analytics.CrashTester
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.utils.AppSystemUtils
import com.brilatia.arya.utils.progress.FormatUtils
import com.brilatia.arya.utils.toast.ToastUtils

/**
 * Debug screen. Each row reads or changes a debug setting, and cache size arrives through
 * DebugView callbacks.
 */
class DebugFragment : SingleConfigFragment(), View.OnClickListener, DebugContract.DebugView {

    private val presenter by lazy { DebugPresenter() }

    private lateinit var marketBaseUrlTv: TextView
    private lateinit var antiSpiderSwitch: SwitchCompat
    private lateinit var clearAppCacheTv: TextView
    private lateinit var errorLogoTv: TextView
    private lateinit var deleteAllTaskTv: TextView
    private lateinit var clickCrashTv: TextView

    /**
     * Empty until onFirstLazyLoad copies the layout text, and showCacheSize and onCacheCleared
     * build on it.
     */
    private var cacheSizeLabel = ""
    private var deleteAllLabel = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_debug
    }

    override fun onFirstLazyLoad(rootView: View) {
        super.onFirstLazyLoad(rootView)
        presenter.attachView(this)
        marketBaseUrlTv = rootView.findViewById(R.id.market_base_url_tv)
        antiSpiderSwitch = rootView.findViewById(R.id.anti_spider_sw)
        clearAppCacheTv = rootView.findViewById(R.id.clear_app_cache_tv)
        errorLogoTv = rootView.findViewById(R.id.error_logo_tv)
        deleteAllTaskTv = rootView.findViewById(R.id.delete_all_task_tv)
        clickCrashTv = rootView.findViewById(R.id.click_crash_tv)

        // Appends the currently stored base URL in parentheses to the label from the layout.
        marketBaseUrlTv.text = "${marketBaseUrlTv.text}(${DebugPrefs.get().getMarketBaseUrl().baseUrl})"
        marketBaseUrlTv.setOnClickListener(this)

        antiSpiderSwitch.isChecked = DebugPrefs.get().isOpenAntiSpider()
        // Registered after isChecked is set, so restoring the saved state does not trigger a
        // restart. Every later toggle saves the value and restarts the app.
        antiSpiderSwitch.setOnCheckedChangeListener { _, isChecked ->
            DebugPrefs.get().setOpenAntiSpider(isChecked)
            AppSystemUtils.restartApp(hostContext)
        }

        // Captured before presenter.loadCacheSize runs, so the saved label never includes a size.
        cacheSizeLabel = clearAppCacheTv.text.toString()
        clearAppCacheTv.setOnClickListener(this)

        deleteAllLabel = deleteAllTaskTv.text.toString()
        // The active task count is read once here; for example, 3 active tasks gives "label(3)",
        // while 0 shows the plain label.
        val size = UltraDownloader.getActiveTasks().size
        if (size > 0) {
            deleteAllTaskTv.text = "$deleteAllLabel($size)"
        } else {
            deleteAllTaskTv.text = deleteAllLabel
        }
        deleteAllTaskTv.setOnClickListener(this)

        errorLogoTv.setOnClickListener(this)
        clickCrashTv.setOnClickListener(this)
        presenter.loadCacheSize(hostActivity)
    }

    override fun onClick(view: View?) {
        // The view is matched by equality against the stored fields; a null or unknown view
        // matches no branch and does nothing.
        when (view) {
            marketBaseUrlTv -> presenter.showMarketBaseUrlDialog(hostActivity)
            clearAppCacheTv -> presenter.clearCache(hostActivity)
            errorLogoTv -> ActivityLauncher.openDebugLogInfo(hostContext)
            deleteAllTaskTv -> deleteAllTasks()
            clickCrashTv -> CrashTester.throwTestCrash()
        }
    }

    override fun onMarketBaseUrlChanged() {
        AppSystemUtils.restartApp(hostContext)
    }

    override fun onCacheCleared() {
        // Drops the appended size and shows the bare label again.
        clearAppCacheTv.text = cacheSizeLabel
    }

    override fun showCacheSize(size: Long) {
        // A size of 0 or less leaves the label as it is, so an empty cache shows no "(…)" suffix.
        if (size > 0) {
            clearAppCacheTv.text = "${cacheSizeLabel}(${FormatUtils.formatFileSize(size)})"
        }
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    private fun deleteAllTasks() {
        DownloadManagerHelper.deleteAllTasks(hostContext)
        ToastUtils.showToast(hostContext, R.string.delete_ed)
        // Resets to the bare label without counting the tasks again.
        deleteAllTaskTv.text = deleteAllLabel
    }
}
