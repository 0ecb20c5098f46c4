/*
 * Puts an activity's window into immersive full-screen mode and removes chosen views from layout;
 * the constructor only stores its arguments and enterFullscreen does all the work.
 */
package com.brilatia.arya.ui.activity.misc;

import android.app.Activity;
import android.view.View;

public class FullscreenHelper {
    private Activity activity;
    private View[] views;

    public FullscreenHelper(Activity activity, View... views) {
        this.activity = activity;
        this.views = views;
    }

    public void enterFullscreen() {
        applyImmersiveFlags(activity.getWindow().getDecorView());
        for (View view : views) {
            // Null entries are skipped, so callers may pass views that are absent from the current
            // layout.
            if (null != view) {
                view.setVisibility(View.GONE);
                view.invalidate();
            }
        }
    }

    private void applyImmersiveFlags(View view) {
        // Sticky immersive lets an edge swipe show the bars briefly before they hide again, and
        // the LAYOUT flags lay content out behind the bars so it does not jump when they appear.
        view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

}
