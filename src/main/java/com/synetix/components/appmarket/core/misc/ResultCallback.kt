/*
 * Callback passed to AntiSpiderHandler.handle: it gets a list of strings on success, or onFailure.
 */
package com.synetix.components.appmarket.core.misc

import java.util.ArrayList

interface ResultCallback {
    fun onResult(result: ArrayList<String>)
    fun onFailure()
}
