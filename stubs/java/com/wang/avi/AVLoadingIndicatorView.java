/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi), a library that no registry serves: a busy indicator of
 * three white dots that pulse in turn while the view is shown and attached.
 */
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AVLoadingIndicatorView extends View {

    private static final int DOTS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, DOTS);
    private float phase;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Always white here, and no attribute from XML is read; the library takes the colour from
        // indicatorColor and the animation from indicatorName, and with neither set it shows white
        // pulsing dots.
        paint.setColor(Color.WHITE);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) DOTS;
        float maxRadius = Math.min(step, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < DOTS; i++) {
            // The dot whose turn it is is full size; the others shrink with their distance from it.
            float distance = Math.abs(phase - i - 0.5f);
            distance = Math.min(distance, DOTS - distance);
            float scale = Math.max(0.3f, 1f - distance / 1.5f);
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, maxRadius * scale, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        // View's constructor may report a visibility from XML before this class's fields are set.
        if (animator == null) {
            return;
        }
        boolean running = isAttachedToWindow() && isShown();
        if (running && !animator.isStarted()) {
            animator.start();
        } else if (!running && animator.isStarted()) {
            animator.cancel();
        }
    }
}
