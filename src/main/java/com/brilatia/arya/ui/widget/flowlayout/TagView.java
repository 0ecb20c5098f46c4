/*
 * Holds one adapter-built tag view; getTagView returns it, or null when the container has no
 * child.
 */
package com.brilatia.arya.ui.widget.flowlayout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TagView extends FrameLayout {
    public TagView(Context context) {
        super(context);
    }

    public View getTagView() {
        return getChildAt(0);
    }

}
