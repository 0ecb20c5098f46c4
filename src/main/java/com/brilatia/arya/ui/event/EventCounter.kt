/*
 * Holds a count fixed at zero and an empty companion object.
 */
package com.brilatia.arya.ui.event

class EventCounter {

    val count: Int = 0

    companion object {

    }

}
