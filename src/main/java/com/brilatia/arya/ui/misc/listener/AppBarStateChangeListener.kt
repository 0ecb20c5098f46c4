/*
 * Turns the app bar's continuous vertical offset into three discrete states and reports each
 * change only once. An offset of 0 means expanded, an offset whose magnitude reaches the total
 * scroll range means collapsed, and anything in between is idle. The last reported state is kept
 * in one private field, so repeated offsets in the same band stay silent.
 */
package com.brilatia.arya.ui.misc.listener

import com.google.android.material.appbar.AppBarLayout

abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
    /**
     * Starting at IDLE means the first offsets in the middle band trigger no callback.
     */
    private var currentState: State = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        when {
            verticalOffset == 0 -> {
                if (currentState != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED)
                }
                currentState = State.EXPANDED
            }

            // With a scroll range of 300, an offset of -300 gives COLLAPSED, while -150 falls
            // through to IDLE.
            Math.abs(verticalOffset) >= appBarLayout.totalScrollRange -> {
                if (currentState != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED)
                }
                currentState = State.COLLAPSED
            }

            else -> {
                if (currentState != State.IDLE) {
                    onStateChanged(appBarLayout, State.IDLE)
                }
                currentState = State.IDLE
            }
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State)

    enum class State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }
}
