/*
 * Rotates one down-pointing image to show a direction: setState stores the chosen State and
 * applies its angle through the view's rotation, and getState reports the last State set.
 */
package com.brilatia.arya.ui.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An arrow whose image points down; each state turns it to point up, down or right.
 */
public class ArrowImageView extends AppCompatImageView {

    public enum State {
        Top(180f), Bottom(0f), Right(-90f);

        private final float rotation;

        State(float rotation) {
            this.rotation = rotation;
        }
    }

    /**
     * Bottom matches the view's default rotation of 0, so no rotation is applied until setState is
     * first called.
     */
    private State state = State.Bottom;

    public ArrowImageView(Context context) {
        super(context);
    }

    public ArrowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        setRotation(state.rotation);
    }
}
