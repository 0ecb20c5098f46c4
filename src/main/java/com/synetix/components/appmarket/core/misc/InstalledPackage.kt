/*
 * Describes one installed app for the update check. Gson sends a list of these as the body of
 * ApiService.updateApps under the snake_case names, and signatures may be null.
 */
package com.synetix.components.appmarket.core.misc

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InstalledPackage(

    @SerializedName("package_name")
    @Expose
    private var packageName: String,

    @SerializedName("version_code")
    @Expose
    private var versionCode: Long,

    @SerializedName("is_system_app")
    @Expose
    private var systemApp: Boolean,

    @SerializedName("signatures_list")
    @Expose
    private var signatures: List<String>?
)
