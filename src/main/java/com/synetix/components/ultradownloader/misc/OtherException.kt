/*
 * Generic exception with the fixed message "Other Exception" and no cause.
 */
package com.synetix.components.ultradownloader.misc

class OtherException : Exception("Other Exception")
