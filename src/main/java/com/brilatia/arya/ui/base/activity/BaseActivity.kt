/*
 * Wraps the activity's context with a locale and applies the locale before creation. It then runs
 * a fixed sequence of empty hooks that subclasses override. It also owns one coroutine scope tied
 * to the activity's life. The scope is created lazily on the main dispatcher and cancelled in
 * onDestroy, so coroutines launched through scope, activityScope or coroutineScope stop when the
 * activity is destroyed.
 */
package com.brilatia.arya.ui.base.activity

import android.content.Context
import android.os.Bundle
import com.synetix.components.appbase.PermissionActivity
import com.brilatia.arya.ui.misc.startup.AppLogger
import com.brilatia.arya.utils.locale.ContextLocaleHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

/**
 * Activity 基类
 *
 * 职责：
 * - Context 包装
 * - 协程作用域管理
 * - 生命周期钩子
 */
abstract class BaseActivity : PermissionActivity() {

    protected val logTag: String by lazy {
        this::class.java.simpleName
    }

    // ===== 协程作用域 =====
    protected val scope: CoroutineScope by lazy {
        // A plain Job rather than a SupervisorJob, so one child failing with an exception cancels
        // the whole scope and its other children.
        CoroutineScope(Dispatchers.Main + Job())
    }

    val activityScope: CoroutineScope get() = scope

    val coroutineScope: CoroutineScope get() = scope

    protected val activity: BaseActivity by lazy { this }

    protected val hostActivity: BaseActivity by lazy { this }

    protected val mActivity: BaseActivity get() = this

    protected val mContext: Context get() = this

    // ===== Context 包装 =====

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ContextLocaleHelper.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The locale is applied before super.onCreate, ahead of any layout the hooks inflate.
        ContextLocaleHelper.applyLocale(this)
        super.onCreate(savedInstanceState)
        // The hooks run after super.onCreate, always in this order: initView, init, initData, then
        // nextStep.
        initView()
        init()
        initData()
        nextStep()
        AppLogger.logWithTag(logTag, "onCreate")
    }

    override fun onResume() {
        super.onResume()
        onAfterResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // If scope was never used, this first creates it through lazy and then cancels it.
        scope.cancel()
        AppLogger.logWithTag(logTag, "onDestroy")
    }

    // ===== 生命周期钩子 =====

    protected open fun initView() {}

    protected open fun init() {}

    protected open fun initData() {}

    protected open fun nextStep() {}

    protected open fun onAfterResume() {}
}
