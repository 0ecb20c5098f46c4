/*
 * Stand-in for CircularReveal's ViewAnimationUtils (io.codetail.animation, ozodrukh), a JitPack library that no
 * registry serves: hands on to the framework's circular reveal, with the view drawn on the given layer type
 * while it runs.
 */
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    public static Animator createCircularReveal(final View view, int centerX, int centerY,
            float startRadius, float endRadius, final int layerType) {
        Animator reveal = android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        final int previousLayerType = view.getLayerType();
        if (layerType != previousLayerType) {
            reveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setLayerType(layerType, null);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setLayerType(previousLayerType, null);
                }
            });
        }
        return reveal;
    }
}
