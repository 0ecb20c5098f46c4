/*
 * Provides one initialize entry point that takes a Context, and its body does no work.
 */
package com.brilatia.arya.utils

import android.content.Context

object AppInitializer {

    fun initialize(context: Context) {
    }

}
