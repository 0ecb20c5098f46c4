/*
 * Gson-mapped pair of text and a long time value, keyed text and time.
 */
package com.brilatia.arya.model.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TimedText(
    @Expose
    @SerializedName("text")
    var text: String,
    @Expose
    @SerializedName("time")
    var time: Long
)
