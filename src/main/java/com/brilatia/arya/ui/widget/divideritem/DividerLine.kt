/*
 * Holds the colour, thickness and start and end insets of one divider side; the short constructor
 * uses zero insets, which the decoration extends to the corners.
 */
package com.brilatia.arya.ui.widget.divideritem

class DividerLine(
    val color: Int,
    val thickness:Int,
    val startOffset : Int,
    val endOffset: Int) {

    constructor(color:Int,thickness:Int):this(color,thickness,0,0)
}
