/*
 * Draws a horizontal progress bar with optional text on its left and a label that follows the end
 * of the fill. initialize reads XML attributes and builds the paints, onLayout stores the view's
 * size, and each onDraw measures both texts to place the track between them, then draws the
 * background track and a gradient fill sized by percent. Text baselines and the gradient are
 * computed on the first draw and reused afterwards.
 */
package com.brilatia.arya.ui.widget.other;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.brilatia.arya.R;

public class PercentBar extends View {
    private int bgColor = 0xff888888;
    private int startColor = 0xffffaa00;
    private int endColor = 0xffff8800;
    private int textColor = 0xff393939;
    private int width;

    private String leftText;
    private int leftTextPaddingStart = 0;
    private int leftTextPaddingEnd = 0;
    private int leftTextSize = 12;

    private int rightTextSpace = 0;
    private String rightText;
    private int rightTextPaddingStart = 0;
    private int rightTextPaddingEnd = 0;
    private int rightTextSize = 12;

    /**
     * Recomputed in each onDraw, like rightTextSpace: the left text width plus both its paddings,
     * which is where the track begins.
     */
    private int barStart = 0;

    /**
     * 0 means not yet computed; once set, the baselines stay fixed even if the view is resized or
     * a text size changes.
     */
    private float leftTextBaseline = 0;
    private float rightTextBaseline = 0;

    private Rect rect;
    private LinearGradient gradient;
    private Paint barPaint;
    private Paint textPaint;
    private Paint rightTextPaint;

    private int percent = 0;

    private int mHeight;

    public PercentBar(Context context) {
        super(context);
        initialize(context, null);
    }

    public PercentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public PercentBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public PercentBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        setWillNotDraw(false);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Defaults are given in sp and dp and converted to pixels here; the XML attributes below
        // then override them with pixel sizes.
        leftTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, leftTextSize, dm);
        leftTextPaddingStart = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftTextPaddingStart, dm);
        leftTextPaddingEnd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftTextPaddingEnd, dm);

        rightTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, rightTextSize, dm);
        rightTextPaddingStart = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightTextPaddingStart, dm);
        rightTextPaddingEnd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightTextPaddingEnd, dm);


        int leftTextColor = this.textColor;
        int rightTextColor = this.textColor;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PercentBar);
            leftText = ta.getString(R.styleable.PercentBar_pbLeftText);
            leftTextPaddingStart = ta.getDimensionPixelSize(R.styleable.PercentBar_pbLeftTextPaddingStart, leftTextPaddingStart);
            leftTextPaddingEnd = ta.getDimensionPixelSize(R.styleable.PercentBar_pbLeftTextPaddingEnd, leftTextPaddingEnd);
            leftTextSize = ta.getDimensionPixelSize(R.styleable.PercentBar_pbLeftTextSize, leftTextSize);
            leftTextColor = ta.getColor(R.styleable.PercentBar_pbLeftTextColor, textColor);

            rightText = ta.getString(R.styleable.PercentBar_pbRightText);
            rightTextPaddingStart = ta.getDimensionPixelSize(R.styleable.PercentBar_pbRightTextPaddingStart, rightTextPaddingStart);
            rightTextPaddingEnd = ta.getDimensionPixelSize(R.styleable.PercentBar_pbRightTextPaddingEnd, rightTextPaddingEnd);
            rightTextSize = ta.getDimensionPixelSize(R.styleable.PercentBar_pbRightTextSize, leftTextSize);
            rightTextColor = ta.getColor(R.styleable.PercentBar_pbRightTextColor, textColor);

            percent = ta.getInteger(R.styleable.PercentBar_pbPercent, percent);
            bgColor = ta.getColor(R.styleable.PercentBar_pbBgColor, bgColor);
            startColor = ta.getColor(R.styleable.PercentBar_pbStartColor, startColor);
            endColor = ta.getColor(R.styleable.PercentBar_pbEndColor, endColor);
            ta.recycle();
        }
        // Absent text becomes an empty string so onDraw can call length() and getTextBounds
        // without null checks.
        if (leftText == null) {
            leftText = "";
        }
        if (rightText == null) {
            rightText = "";
        }

        rect = new Rect();

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(bgColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(leftTextColor);
        textPaint.setTextSize(leftTextSize);
        textPaint.setTextAlign(Paint.Align.LEFT);

        rightTextPaint = new Paint();
        rightTextPaint.setAntiAlias(true);
        rightTextPaint.setColor(rightTextColor);
        rightTextPaint.setTextSize(rightTextSize);
        rightTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The size is captured here because onDraw reads these fields rather than getWidth and
        // getHeight.
        width = r - l;
        mHeight = b - t;
    }

    public void setPercent(int percent) {
        this.percent = percent;
        // postInvalidate lets this be called off the UI thread. The value is not clamped, so only
        // 0 to 100 keeps the fill inside the track.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        textPaint.getTextBounds(leftText, 0, leftText.length(), rect);
        barStart = rect.width() + leftTextPaddingStart + leftTextPaddingEnd;
        // rect is shared, so the left text's width is read before this call overwrites it.
        rightTextPaint.getTextBounds(rightText, 0, rightText.length(), rect);
        rightTextSpace = rect.width() + rightTextPaddingStart + rightTextPaddingEnd;


        if (leftTextBaseline == 0) {
            Rect rect = new Rect(0, mHeight / 2 - leftTextSize / 2,
                    width, mHeight / 2 + leftTextSize / 2);
            Paint.FontMetrics fmFrom = textPaint.getFontMetrics();
            // Centres the text vertically: the rect's top plus bottom is about mHeight, so the
            // baseline is (mHeight − top − bottom)/2 of the font metrics; with mHeight 40, top −25
            // and bottom 7 that gives 29.
            leftTextBaseline = (rect.bottom + rect.top - fmFrom.bottom - fmFrom.top) / 2;

            // The gradient runs diagonally from the track's top left to its bottom right, using
            // the size and text widths seen on this first draw.
            gradient = new LinearGradient(barStart, 0, width - rightTextSpace, mHeight, new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);
        }

        if (rightTextBaseline == 0) {
            Rect rect = new Rect(0, mHeight / 2 - rightTextSize / 2,
                    width, mHeight / 2 + rightTextSize / 2);
            Paint.FontMetrics fmTo = rightTextPaint.getFontMetrics();
            rightTextBaseline = (rect.bottom + rect.top - fmTo.bottom - fmTo.top) / 2;
        }
        if (!TextUtils.isEmpty(leftText)) {
            canvas.drawText(leftText, leftTextPaddingStart, leftTextBaseline, textPaint);
        }

        barPaint.setColor(bgColor);
        // The shader is cleared so the track shows bgColor; while a shader is set, only the paint
        // color's alpha applies.
        barPaint.setShader(null);
        canvas.drawRect(barStart, 0, width - rightTextSpace, mHeight, barPaint);

        barPaint.setColor(endColor);
        barPaint.setShader(gradient);
        // Fill width is the track width times percent/100; with width 300, barStart 60 and
        // rightTextSpace 40 the track is 200 px, and 25 percent ends the fill at 110.
        canvas.drawRect(barStart, 0, barStart + (width - barStart - rightTextSpace) * percent / 100.0F, mHeight, barPaint);

        // The right text starts just past the fill end, so it moves with the value; at 100 percent
        // the fill in the example above ends at 260 and the text takes the reserved space after
        // it.
        canvas.drawText(rightText, barStart + (width - barStart - rightTextSpace) * percent / 100.0F + rightTextPaddingStart, rightTextBaseline, rightTextPaint);

    }
}
