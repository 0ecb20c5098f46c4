/*
 * Install callback contract; onResults and onResult default to doing nothing.
 */
package com.brilatia.components.installer.inter

interface InstallCallback {
    fun onProgress(progress: Float, code: Int): Boolean
    fun onResults(results: List<String>) {}
    fun onResult(path: String) {}
    fun onError(code: Int, message: String)
}
