/*
 * Wraps one ImageView used as a share icon; the companion object is empty.
 */
package com.brilatia.arya.ui.activity.misc

import android.widget.ImageView

class ShareIconHolder(val shareIconView: ImageView) {
    companion object
}
