package com.brilatia.arya.ui.fragment.debug_frag

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.fragment.SingleConfigFragment
import com.brilatia.arya.ui.fragment.debug_frag.contract.LogExportContract.LogExportView
import com.brilatia.arya.ui.fragment.debug_frag.presenter.DebugLogPresenter
import com.brilatia.arya.utils.ShareHelper
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.toast.ToastUtils
import ezy.ui.layout.LoadingLayout
import java.io.File

/**
 * 查看本地日志
 */
class CrashLogFragment : SingleConfigFragment(), LogExportView {
    override fun getLayoutId(): Int {
        return R.layout.fragment_crash_log_info
    }

    private val presenter by lazy { DebugLogPresenter() }

    private var toolbar: Toolbar? = null

    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var crashLogInfoTv: TextView
    private lateinit var loadingLayout: LoadingLayout
    private var logPath: String = ""

    override fun clearToolbarMenu(mContext: Context, actToolbar: Toolbar) {
        super.clearToolbarMenu(mContext, actToolbar)
        // The activity toolbar is kept for updateMenu. If this callback never runs, toolbar stays
        // null and no menu is ever shown.
        toolbar = actToolbar
    }

    override fun onFirstLazyLoad(rootView: View) {
        super.onFirstLazyLoad(rootView)
        presenter.attachView(this)
        loadingLayout = rootView.findViewById(R.id.loading_layout)
        nestedScrollView = rootView.findViewById(R.id.nested_scroll_view)
        crashLogInfoTv = rootView.findViewById(R.id.crash_log_info_tv)
        // logPath stays empty when there is no config or no params data.
        getSingleConfigOrNull()?.fragParamsData?.let {
            logPath = it
        }
        // This is registered before the path check, so the reload handler exists even when an
        // invalid path returns early.
        loadingLayout.setRetryListener {
            loadCrashLog()
        }
        // An invalid path skips loading and makes the same call that showError and
        // onPermissionDenied make.
        if (!FileUtils.isFilePathValid(logPath)) {
            loadingLayout.showError()
            return
        }
        loadCrashLog()
    }

    private fun loadCrashLog() {
        presenter.loadLogInfo(hostActivity, logPath)
    }

    override fun showLoading() {
        loadingLayout.showLoading()
    }

    override fun showLogInfo(logInfo: String) {
        loadingLayout.showContent()
        crashLogInfoTv.text = logInfo
        // The menu appears only after a log has loaded, so share and delete act on a shown file.
        updateMenu()
    }

    override fun showError(e: Exception) {
        loadingLayout.showError()
    }

    override fun onPermissionDenied() {
        loadingLayout.showError()
    }

    override fun showExportedFile(imageFile: File) {
        ShareHelper.shareImages(hostActivity, imageFile)
    }

    override fun onExportFailed() {
        ToastUtils.showToast(hostContext, R.string.failed)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter was attached in onFirstLazyLoad. Detaching here stops callbacks from
        // reaching views that are gone.
        presenter.detachView()
    }

    private fun updateMenu() {
        toolbar?.apply {
            // Clearing first stops repeated loads from stacking duplicate menu entries.
            menu.clear()
            inflateMenu(R.menu.menu_crash_log_info)
            val shareLogItem = menu.findItem(R.id.action_share_log_file)
            val shareImageItem = menu.findItem(R.id.action_share_image)
            val deleteLogItem = menu.findItem(R.id.action_delete_log)
            setOnMenuItemClickListener {
                when (it) {
                    shareLogItem -> {
                        ShareHelper.shareFiles(
                            hostActivity,
                            File(logPath)
                        )
                    }
                    shareImageItem -> {
                        presenter.saveScreenshot(hostActivity, nestedScrollView)
                    }
                    deleteLogItem -> {
                        FileUtils.delete(File(logPath))
                        // The screen closes because the displayed log no longer exists.
                        hostActivity.finish()
                    }
                    else -> {
                        // do nothing
                    }
                }
                // Returning false reports the click as not consumed.
                false
            }
        }
    }
}
