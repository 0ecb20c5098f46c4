/*
 * Token verification exception; only module code can construct it.
 */
package com.synetix.components.appmarket.ok.error

class ApiTokenException internal constructor(message: String) : Exception(message)
