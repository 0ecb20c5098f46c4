/*
 * Groups up to four optional divider lines, one per side of a list item; a null side is neither
 * drawn nor given space by DividerItemDecoration. The Builder collects sides through chained
 * setters, and build copies them into a config.
 */
package com.brilatia.arya.ui.widget.divideritem

class DividerConfig(
   val leftLine: DividerLine?,
   val topLine: DividerLine?,
   val rightLine: DividerLine?,
   val bottomLine: DividerLine?
) {
    class Builder {
        private var leftLine: DividerLine? = null
        private var topLine: DividerLine? = null
        private var rightLine: DividerLine? = null
        private var bottomLine: DividerLine? = null

        fun setLeftLine(leftSideLine: DividerLine): Builder {
            this.leftLine = leftSideLine
            return this
        }
        fun setRightLine(rightSideLine: DividerLine): Builder {
            this.rightLine = rightSideLine
            return this
        }

        fun build(): DividerConfig {
            return DividerConfig(leftLine, topLine, rightLine, bottomLine)
        }
    }
}
