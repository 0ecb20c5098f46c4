/*
 * Gives activities a suspending storage-permission request. requestPermission returns true at once
 * when nothing is missing. Otherwise it parks the coroutine on the main thread in
 * pendingContinuation and asks the system through PermissionHelper, and onRequestPermissionsResult
 * later resumes that continuation with the outcome for the STORAGE request code. onCreate must run
 * before requestPermission, because the lateinit activity and context fields are set there. Views
 * looked up by id are also memoized in a lazily created map.
 */
package com.synetix.components.appbase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.synetix.components.appbase.permission.PermissionHelper
import com.synetix.components.permission.PermissionRequester
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

open class PermissionActivity : AppCompatActivity(), PermissionRequester {

    companion object{
        private var DEBUG = false
    }

    /**
     * Holds one continuation at a time; a second requestPermission call overwrites it with the
     * newer one, and resumeWithResult clears it after resuming.
     */
    private var pendingContinuation: CancellableContinuation<Boolean>? = null
    private lateinit var mActivity:Activity
    private lateinit var mContext:Context
    private var cachedViews: HashMap<Int, View?>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        mContext = this
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any denial or an empty result array takes the false branch; results for other request
        // codes are ignored and leave the continuation waiting.
        if (PermissionHelper.checkGrantResults(requestCode, permissions, grantResults) != -1) {
            if (requestCode == PermissionHelper.STORAGE) {
                resumeWithResult(pendingContinuation, true)
            }
        } else {
            if (requestCode == PermissionHelper.STORAGE) {
                resumeWithResult(pendingContinuation, false)
            }
        }
    }

    override suspend fun requestPermission(): Boolean {
        logDebug("get permission,current activity:$this")
        if (PermissionHelper.hasMissingPermission(mContext, PermissionHelper.storagePermissions)){
            // Storing the continuation and calling requestPermissions happen on the main thread,
            // the same thread that delivers onRequestPermissionsResult.
            return withContext(Dispatchers.Main){
                suspendCancellableCoroutine { cont ->
                    pendingContinuation = cont
                    pendingContinuation?.invokeOnCancellation {
                        pendingContinuation?.cancel()
                    }
                    // True only if the permissions became granted since the check above; then no
                    // dialog is shown and the continuation resumes here, otherwise it stays
                    // suspended until the result callback.
                    if (PermissionHelper.requestIfNeeded(
                                mActivity,
                                mContext,
                                PermissionHelper.storagePermissions,
                                PermissionHelper.STORAGE
                        )
                    ) {
                        logDebug("permission get success")
                        resumeWithResult(pendingContinuation, true)
                    }
                }
            }
        }else{
            return true
        }
    }

    private fun resumeWithResult(
            continuation: CancellableContinuation<Boolean>?,
            value: Boolean
    ){
        if (continuation != null){
            try {
                with(continuation){
                    // Skips continuations that are already resumed or cancelled, since resuming
                    // twice would throw; the onCancellation lambda only logs.
                    if (isActive && !isCompleted && !isCancelled)
                        resume(value) { cause -> logDebug(cause.message) }
                }
                pendingContinuation = null
            }catch (e: Exception){
                logDebug(e.message)
            }
        }
    }

    private fun logDebug(message: String?){
        if (DEBUG){
            Log.d("AppBase:", message.toString())
        }
    }

    // Looks up a view by id once and caches it for later calls.
    open fun findCachedView(viewId: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        var view: View? = cachedViews!![viewId]
        // A null lookup is stored too, but since the stored value is null, findViewById runs again
        // on every later call for that id.
        if (view == null) {
            view = findViewById(viewId)
            cachedViews!![viewId] = view
        }
        return view
    }
}
