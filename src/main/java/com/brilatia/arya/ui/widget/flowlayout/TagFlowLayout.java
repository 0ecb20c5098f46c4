/*
 * Builds a FlowLayout of tags from a TagAdapter: setAdapter removes the old children and, for each
 * item, wraps the adapter's view in a TagView with spacing margins. Spacing and a line limit come
 * from XML attributes read once in the constructor.
 */
package com.brilatia.arya.ui.widget.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.brilatia.arya.R;
import com.brilatia.arya.utils.DisplayUtils;

public class TagFlowLayout<T> extends FlowLayout {
    private TagAdapter<T> adapter;
    /**
     * Separate from the base class's limit; used here only to choose margins, while setMaxLines
     * passes the same value on to the base layout.
     */
    private int maxLines = 0;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Spacing falls back to 5 dp converted to pixels when the attributes are absent.
        int defaultSpacing = DisplayUtils.INSTANCE.dipToPx(context, 5.0F);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        maxLines = a.getInt(R.styleable.TagFlowLayout_tflMaxLines, Integer.MAX_VALUE);
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.TagFlowLayout_tflHorizontalSpacing, defaultSpacing);
        verticalSpacing = a.getDimensionPixelSize(R.styleable.TagFlowLayout_tflVerticalSpacing,
                defaultSpacing);
        a.recycle();
        setMaxLines(maxLines);
    }

    public void setAdapter(TagAdapter<T> adapter) {
        this.adapter = adapter;
        populateTags();
    }

    /**
     * Needs a non-null adapter and runs only from setAdapter, so later changes to the adapter's
     * items appear only after setAdapter is called again.
     */
    private void populateTags() {
        Context context = getContext();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            T t = adapter.getItem(i);

            View tagView = adapter.createView(i, t);
            TagView tagViewContainer = new TagView(context);
            // The adapter's view takes on the pressed, selected and other drawable states of its
            // TagView container.
            tagView.setDuplicateParentStateEnabled(true);
            if (tagView.getLayoutParams() != null) {
                tagViewContainer.setLayoutParams(tagView.getLayoutParams());
            } else {
                MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Each tag gets horizontalSpacing on both sides, so two tags in a row sit twice
                // that apart, 10 dp by default; with a single line there is no bottom margin,
                // since no row follows.
                if (maxLines == 1) {
                    lp.setMargins(horizontalSpacing, 0, horizontalSpacing, 0);
                } else {
                    lp.setMargins(horizontalSpacing, 0, horizontalSpacing, verticalSpacing);
                }
                tagViewContainer.setLayoutParams(lp);
            }
            tagViewContainer.addView(tagView);
            addView(tagViewContainer);
        }
    }

    public TagAdapter<T> getAdapter() {
        return adapter;
    }


}
