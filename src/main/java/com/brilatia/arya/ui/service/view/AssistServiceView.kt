/*
 * Marker view type through which InstallCompletePresenter attaches to AssistIntentService; it adds
 * no members.
 */
package com.brilatia.arya.ui.service.view

import com.brilatia.arya.ui.base.mvp.MvpView

interface AssistServiceView : MvpView
