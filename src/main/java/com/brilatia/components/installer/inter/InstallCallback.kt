package com.brilatia.components.installer.inter

/**
 * onResults and onResult default to no-ops. Only progress and errors must be handled.
 */
interface InstallCallback {
    fun onProgress(progress: Float, taskID: Int): Boolean
    fun onResults(results: List<String>) {}
    fun onResult(result: String) {}
    fun onError(errorCode: Int, path: String)
}
