/*
 * Adds theming, EventBus handling and download-broadcast wiring on top of BaseActivity. onCreate
 * applies the current theme's style before the base onCreate. The base then calls initView, which
 * sets the layout, colors the status and navigation bars, and registers with EventBus and three
 * download receivers. onDestroy unregisters all of these. Bus events arrive on the main thread and
 * are forwarded to open methods for subclasses, and optional custom transitions play after
 * startActivity and finish.
 */
package com.brilatia.arya.ui.base.activity

import android.content.Intent
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.Toolbar
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.misc.TaskFileHelper
import com.synetix.components.ultradownloader.misc.TaskStateBroadcaster
import com.brilatia.arya.R
import com.brilatia.arya.ui.event.AppInstalledStatusEvent
import com.brilatia.arya.ui.event.EventCounter
import com.brilatia.arya.ui.event.TaskDeleteStatusEvent
import com.brilatia.arya.ui.event.TorrentAssetStatusEvent
import com.brilatia.arya.ui.misc.EventBusHelper
import com.brilatia.arya.ui.misc.IconHelper
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import com.brilatia.arya.ui.receiver.TorrentActions
import com.brilatia.arya.utils.theme.Theme
import com.brilatia.arya.utils.theme.ThemeManager
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Theme Activity
 *
 * 职责：
 * - 主题切换
 * - EventBus 事件处理
 * - 后台任务回调
 */
abstract class ThemeActivity : BaseActivity() {

    // ===== 广播接收器 =====
    private val taskChangeRegistry: TaskStateBroadcaster.Registry by lazy {
        // Lazy, so the receiver is created on first register in initView, and onDestroy
        // unregisters that same instance.
        DownloadManagerHelper.createTaskChangeReceiver(this)
    }

    private val taskDeleteRegistry: TaskFileHelper.Registry by lazy {
        DownloadManagerHelper.createTaskDeleteReceiver(this)
    }

    private val torrentAssetReceiver: TorrentActions.TorrentReceiver by lazy {
        DownloadManagerHelper.createTorrentAssetReceiver(this)
    }

    // ===== 生命周期 =====

    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView happens in initView inside super.onCreate, so the theme has to be applied
        // before that call.
        ThemeManager.applyTheme(this, getThemeStyle(ThemeManager.currentTheme))
        super.onCreate(savedInstanceState)
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // shouldUseCustomTransition is false unless a subclass overrides it, so by default the
        // system transition is kept.
        if (shouldUseCustomTransition()) {
            playEnterAnimation()
        }
    }

    override fun initView() {
        super.initView()

        // 设置布局
        val layoutResId = layoutId
        // A layoutId of 0 means no layout is set here.
        if (layoutResId != 0) {
            setContentView(layoutResId)
        }

        // 应用主题
        applyTheme()
        applyThemeOverlay()

        // 注册事件和广播
        EventBusHelper.register(this)
        // Registered during onCreate through the initView hook, so events can arrive before
        // onResume.
        taskChangeRegistry.register()
        taskDeleteRegistry.register()
        torrentAssetReceiver.register()
    }

    override fun finish() {
        super.finish()

        // 播放退出动画
        if (shouldUseCustomTransition()) {
            // Called after super.finish, so the override applies to the closing transition.
            playExitAnimation()
        }
    }

    override fun onDestroy() {
        // super.onDestroy runs first, so the base scope is already cancelled when these unregister
        // calls run.
        super.onDestroy()
        EventBusHelper.unregister(this)
        // 注销广播
        // At every destroy, a recreation's too, as initView registers them at every create.
        taskChangeRegistry.unregister()
        taskDeleteRegistry.unregister()
        torrentAssetReceiver.unregister()
    }

    // ===== 抽象方法（子类必须实现）====

    @get:LayoutRes
    protected abstract val layoutId: Int

    // ===== 事件处理 =====

    /**
     * 主题切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeTheme(settingStatusEvent: EventCounter) {
        settingStatusEvent.count
    }

    /**
     * 应用安装事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeInstalled(appInstalledStatusEvent: AppInstalledStatusEvent) {
        // Forwards to the overridable onAppInstalled on the main thread.
        onAppInstalled(appInstalledStatusEvent)
    }

    /**
     * 下载任务变化回调
     */
    open fun onDownloadTask(downloadTask: DownloadTask) {}

    /**
     * 下载任务删除回调
     */
    open fun onTaskDeleted(taskDeleteStatusEvent: TaskDeleteStatusEvent) {}

    /**
     * Torrent Asset 状态回调
     */
    open fun onTorrentAssetStatus(torrentAssetStatusEvent: TorrentAssetStatusEvent) {}

    /**
     * 应用安装事件回调（子类可重写）
     */
    protected open fun onAppInstalled(appInstalledStatusEvent: AppInstalledStatusEvent) {}

    // ===== 主题处理 =====

    /**
     * 获取主题样式资源
     */
    @StyleRes
    protected open fun getThemeStyle(theme: Theme): Int = theme.style

    /**
     * 应用主题（状态栏等）
     */
    open fun applyTheme() {
        ThemeManager.applyStatusBarColor(this)
    }

    /**
     * 应用主题覆盖层（导航栏等）
     */
    open fun applyThemeOverlay() {
        ThemeManager.applyNavigationBarColor(this)
    }

    // ===== 工具方法 =====

    /**
     * 设置 Toolbar 返回按钮
     */
    protected fun setupToolbar(toolbar: Toolbar) {
        // activity is this same activity, used here to build a white back arrow. Tapping the arrow
        // calls onBackPressed.
        toolbar.navigationIcon = IconHelper.createWhiteIcon(activity, GoogleMaterial.Icon.gmd_arrow_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * 是否使用自定义过渡动画
     */
    protected open fun shouldUseCustomTransition(): Boolean = false

    /**
     * 播放进入动画
     */
    private fun playEnterAnimation() {
        // The incoming screen uses anim_vertical_enter and the outgoing one anim_motionless.
        // playExitAnimation swaps the roles, using anim_vertical_close.
        overridePendingTransition(R.anim.anim_vertical_enter, R.anim.anim_motionless)
    }

    /**
     * 播放退出动画
     */
    private fun playExitAnimation() {
        overridePendingTransition(R.anim.anim_motionless, R.anim.anim_vertical_close)
    }
}
