/*
 * Fallback exception for unclassified failures; only module code can construct it.
 */
package com.synetix.components.appmarket.ok.error

class UnknownException internal constructor(message: String) : Exception(message)
