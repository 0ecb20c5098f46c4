package com.brilatia.arya.ui.base.mvp

/**
 * Marker interface for views that are attached to a BasePresenter.
 */
interface MvpView
