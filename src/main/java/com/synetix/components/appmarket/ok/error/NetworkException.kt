/*
 * Network failure exception; only module code can construct it.
 */
package com.synetix.components.appmarket.ok.error

class NetworkException internal constructor(message: String) : Exception(message)
