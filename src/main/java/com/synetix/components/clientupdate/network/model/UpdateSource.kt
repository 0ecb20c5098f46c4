/*
 * Gson model of where an update comes from: a url, a platform and an otherUrl, each null when the
 * JSON leaves it out.
 */
package com.synetix.components.clientupdate.network.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateSource {
    @SerializedName("url")
    @Expose
    var url: String? = null

    @SerializedName("platform")
    @Expose
    var platform: String? = null

    @SerializedName("otherUrl")
    @Expose
    var otherUrl: String? = null
        private set
}
