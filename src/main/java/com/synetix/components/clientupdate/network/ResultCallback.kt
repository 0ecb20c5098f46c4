/*
 * Listener for one request's result or error, invoked on the main thread.
 */
package com.synetix.components.clientupdate.network

/**
 * Callback for result
 */
interface ResultCallback<RES> {

    fun onSuccess(data: RES)

    fun onError(code: String, message: String)

}
