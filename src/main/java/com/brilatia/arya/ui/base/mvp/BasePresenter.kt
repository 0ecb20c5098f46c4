package com.brilatia.arya.ui.base.mvp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Base presenter that keeps a reference to the attached MvpView for subclasses
 * and owns a coroutine scope that is cancelled in detachView().
 */
open class BasePresenter<V : MvpView> {
    protected var view: V? = null
        private set

    /**
     * Main dispatcher plus SupervisorJob, so one failing child coroutine does not cancel the scope
     * or its siblings.
     */
    protected val scope by lazy { CoroutineScope(Dispatchers.Main + SupervisorJob()) }

    protected val presenterScope get() = scope

    protected val mView get() = view

    fun isViewAttached() = view != null

    open fun attachView(mvpView: V) {
        view = mvpView
    }

    open fun detachView() {
        scope.cancel()
        view = null
    }

}
