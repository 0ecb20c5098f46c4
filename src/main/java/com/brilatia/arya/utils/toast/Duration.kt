/*
 * Toast lengths; time is the value passed to Toasty.
 */
package com.brilatia.arya.utils.toast

enum class Duration(val time: Int) {
    SHORT(0),
    Long(1)
}
