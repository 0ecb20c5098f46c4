/*
 * Gson model of a developer's name and id.
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson does not enforce these non-null types when it fills the fields, so either may still be
 * null.
 */
class Developer(
    @Expose
    @SerializedName("name")
    val name: String,

    @Expose
    @SerializedName("id")
    val id: String
)
