/*
 * Maps the appState strings of AppDetail to constants, and Unknown holds the empty string.
 */
package com.synetix.components.appmarket.core.misc

enum class AppState(val value: String) {
    Unknown(""),
    Download("download"),
    ReqUpdate("reqUpdate"),
    Price("price"),
    PreRegister("preRegister");
}
