/*
 * Scans AppState for the constant whose value equals appState, so an empty or unmatched string
 * such as "install" yields Unknown.
 */
package com.synetix.components.appmarket.core.misc

import com.synetix.components.appmarket.core.model.AppDetail

fun AppDetail.getAppState(): AppState {
    for (state in AppState.values()) {
        if (state.value == appState) {
            return state
        }
    }
    return AppState.Unknown
}
