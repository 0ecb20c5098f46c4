/*
 * Single-method callback; implementers react whenever refresh is invoked.
 */
package com.synetix.components.ultradownloader.misc

interface ActionCallback {

    fun refresh()

}
