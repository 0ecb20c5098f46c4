/*
 * Declares an annotation kept only in source, with an empty companion object.
 */
package com.brilatia.components.installer.utils

@Retention(AnnotationRetention.SOURCE)
annotation class Apps {
    companion object
}
