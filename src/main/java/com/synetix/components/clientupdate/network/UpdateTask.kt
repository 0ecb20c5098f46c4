package com.synetix.components.clientupdate.network

/**
 * Types of Update tasks
 */
@Retention(AnnotationRetention.SOURCE)
annotation class UpdateTask {
    /**
     * Empty companion; the annotation is discarded after compilation.
     */
    companion object UpdateTaskInstance
}
