/*
 * Exception carrying an API error code, with its message as the exception message.
 */
package com.synetix.components.appmarket.ok.error

class ApiResultException(val errorCode: String, val apiMessage: String) : Exception(apiMessage)
