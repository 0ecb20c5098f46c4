package com.synetix.components.permission

/**
 * Lets callers await a permission outcome from a coroutine instead of handling activity callbacks.
 */
interface PermissionRequester {

    /**
     * @return true if the permissions are granted, false otherwise.
     */
    suspend fun requestPermission(): Boolean
}
