/*
 * Gson model of one update entry, filled from the JSON keys named in SerializedName. The whatsNew,
 * delay, version and beta fields have private setters, so code outside the class can only read
 * them. The private immediately-update flag is changed only by Gson or by setImmediatelyUpdate.
 */
package com.synetix.components.clientupdate.network.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateInfo {
    @SerializedName("whatsNew")
    @Expose
    var whatsNew: String? = null
        private set

    @SerializedName("updateType")
    @Expose
    var updateType: String? = null

    @SerializedName("forceUpdate")
    @Expose
    var isForceUpdate = false

    @SerializedName("immediatelyUpdate")
    @Expose
    private var isImmediatelyUpdate = false

    @SerializedName("updateDelayTime")
    @Expose
    var updateDelayTime = 0f
        private set

    @SerializedName("source")
    @Expose
    var source: UpdateSource? = null

    @SerializedName("packageName")
    @Expose
    private var packageName: String? = null

    @SerializedName("versionName")
    @Expose
    var versionName: String? = null
        private set

    /**
     * Stays -1 when the JSON leaves the key out, because Gson builds the object through this
     * class's no-argument constructor and keeps its initial values.
     */
    @SerializedName("versionCode")
    @Expose
    var versionCode: Int = -1
        private set

    @SerializedName("betaPercent")
    @Expose
    var betaPercent: Int = -1
        private set

    fun setImmediatelyUpdate(immediatelyUpdate: Boolean) {
        isImmediatelyUpdate = immediatelyUpdate
    }
}
