/*
 * Gson model for the response's error, read from the code key into a private field.
 */
package com.synetix.components.clientupdate.network.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ErrorInfo {
    @SerializedName("code")
    @Expose
    private var errorCode: String? = null

}
