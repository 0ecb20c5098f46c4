/*
 * Broadcast receiver base offering a class-name log tag and empty register and unregister hooks.
 */
package com.brilatia.arya.ui.base.receiver

import android.content.BroadcastReceiver

abstract class BaseReceiver : BroadcastReceiver() {

  protected val logTag: String by lazy { javaClass.simpleName }

  open fun register() {}

  open fun unregister() {}

}
