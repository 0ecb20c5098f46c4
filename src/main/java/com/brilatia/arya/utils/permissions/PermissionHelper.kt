/*
 * Checks and requests the write and read external storage permissions, and both must be granted
 * for a true result. requestStoragePermissions returns at once when both are already held.
 * Otherwise it switches to the main thread and suspends until Dexter reports, then resumes with
 * whether every requested permission was granted.
 */
package com.brilatia.arya.utils.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

object PermissionHelper {

    private fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun hasStoragePermissions(mContext: Context): Boolean {
        return hasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && hasPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    suspend fun requestStoragePermissions(context: Context): Boolean {
        if (hasStoragePermissions(context)) {
            return true
        }

        // Dexter's request is started on the main thread, and the coroutine stays suspended until
        // the listener resumes it.
        return withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { cont ->
                cont.invokeOnCancellation { cont.cancel() }

                Dexter.withContext(context)
                    .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {
                            // If any requested permission is denied, the result is false.
                            cont.resume(multiplePermissionsReport.areAllPermissionsGranted())
                        }

                        override fun onPermissionRationaleShouldBeShown(
                            list: MutableList<PermissionRequest>,
                            token: PermissionToken?
                        ) {
                            // Continuing the request instead of showing a rationale lets the flow
                            // still end in onPermissionsChecked, which resumes the coroutine.
                            token?.continuePermissionRequest()
                        }
                    }).check()
            }
        }
    }
}
