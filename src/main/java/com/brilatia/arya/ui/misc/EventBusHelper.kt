/*
 * Forwards register, unregister and post to the default EventBus, so every caller shares one bus.
 */
package com.brilatia.arya.ui.misc

import org.greenrobot.eventbus.EventBus

object EventBusHelper {
  fun register(subscriber: Any) {
    EventBus.getDefault().register(subscriber)
  }

  fun unregister(subscriber: Any) {
    EventBus.getDefault().unregister(subscriber)
  }

  fun post(event: Any) {
    EventBus.getDefault().post(event)
  }
}
