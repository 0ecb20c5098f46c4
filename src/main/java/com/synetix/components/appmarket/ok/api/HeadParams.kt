/*
 * Header values for HeaderInterceptor, of which userAgentFlag and versionCode also extend the user
 * agent.
 */
package com.synetix.components.appmarket.ok.api

class HeadParams(
    var userAgentFlag: String,
    var applicationId: String,
    var versionCode: Int,
    var flavor: String,
    var hl: String
) {
    constructor() : this("", "", 0, "", "") {}
}
