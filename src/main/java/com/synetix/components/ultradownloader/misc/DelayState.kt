/*
 * Four states, each selecting one DelayTimestamps field.
 */
package com.synetix.components.ultradownloader.misc

enum class DelayState {
    START,
    Added,
    Resume,
    Stop
}
