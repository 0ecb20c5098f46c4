/*
 * Marker view type that AppUpdateService implements; it adds no members to MvpView.
 */
package com.brilatia.arya.ui.service.view

import com.brilatia.arya.ui.base.mvp.MvpView

interface AppUpdateServiceView : MvpView
