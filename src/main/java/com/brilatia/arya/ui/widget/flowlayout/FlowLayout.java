/*
 * Arranges children left to right, wrapping to a new row when the next child with its margins
 * would pass the width inside the padding, and stacks the rows from the top. onMeasure sizes the
 * container from that packing and counts wraps into displayMaxLines; onLayout repeats the packing
 * into the rows, rowHeights and rowWidths lists, then positions children row by row. Both passes
 * honour maxLines, and both cast child params to MarginLayoutParams, which the
 * generateLayoutParams overrides supply.
 */
package com.brilatia.arya.ui.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    /**
     * Filled by each onLayout pass and matched by index: the children of each row, its tallest
     * child plus vertical margins, and its summed widths plus horizontal margins.
     */
    protected List<List<View>> rows = new ArrayList<>();
    protected List<Integer> rowHeights = new ArrayList<>();
    protected List<Integer> rowWidths = new ArrayList<>();
    private List<View> currentRow = new ArrayList<>();
    /**
     * Number of wraps the last onMeasure found, including wraps past maxLines; with three rows of
     * children it is 2.
     */
    private int displayMaxLines = 0;
    /**
     * Rows past this count add nothing to the measured height, and their children get no layout()
     * call.
     */
    private int maxLines = Integer.MAX_VALUE;

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public int getMaxLines() {
        return this.maxLines;
    }

    public int getDisplayMaxLines() {
        return displayMaxLines;
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfWidthMode = MeasureSpec.getMode(widthMeasureSpec);

        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        int selfHeightMode = MeasureSpec.getMode(heightMeasureSpec);


        int childWidthMax = 0;//一行childView的宽度总和,取最宽行
        int childHeightMax = 0;//容器所有childView的高度总和,如果子控件高度一致可以childHeight*rows-1
        int childHeight = 0;//每一行Child中最高的高度
        int childWidth = 0;//每一行Child宽度总和
        //获取子控件个数
        int childCount = getChildCount();
        int lineCapacity = 0;//已经换行的次数

        displayMaxLines = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // A GONE last child still has to flush the open row, because the flush at the end of
            // the loop runs only for a visible last child.
            if (child.getVisibility() == GONE) {
                if (i == childCount - 1) {
                    childWidthMax = Math.max(childWidth, childWidthMax);
                    childHeightMax += childHeight;
                }
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            /**
             * 如果大于一行的最大宽度，那么该childView应该在下一行,重新累加
             */
            int childViewWidth = child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            int childViewHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;

            /**
             * 如果加入当前childView超出最大宽度，则将目前最大宽度给width，类加height 然后开启新行
             */
            if (childWidth + childViewWidth > selfWidth - getPaddingLeft() - getPaddingRight()) {
                // Example with 100 px available and three 40 px children: the third makes 120, so
                // one wrap is counted, the first row's 80 px and its height are committed, and the
                // third child opens the next row.
                lineCapacity += 1;
                displayMaxLines = displayMaxLines + 1;
                // Once a wrap reaches maxLines the child is left out of the size totals; with
                // maxLines 1 the example above measures a single row 80 px wide.
                if (lineCapacity < maxLines) {
                    childWidthMax = Math.max(childWidthMax, childWidth);
                    childHeightMax += childHeight;

                    //开启新行
                    childWidth = childViewWidth;
                    childHeight = childViewHeight;
                }
            } else { //否则累加值lineWidth,lineHeight取最大高度

                childWidth += childViewWidth;
                //取当前行最大高度
                childHeight = Math.max(childHeight, childViewHeight);
            }

            //如果是最后一个控件，将最后一行的宽度和高度叠加到childWidthMax和childHeightMax中
            if (i == childCount - 1) {
                // The open row is committed only here, so with no children both totals stay 0 and
                // the size is padding alone.
                childWidthMax = Math.max(childWidth, childWidthMax);
                childHeightMax += childHeight;
            }
        }
        /**
         * 如果是wrap_content设置为我们计算的值，否则直接设置为父容器计算的值
         */
        int w = selfWidthMode == MeasureSpec.EXACTLY ? selfWidth : childWidthMax + getPaddingLeft() + getPaddingRight();
        // In EXACTLY mode the parent's size is kept; AT_MOST and UNSPECIFIED both take content
        // size plus padding, without capping it at the AT_MOST limit.
        int h = selfHeightMode == MeasureSpec.EXACTLY ? selfHeight : childHeightMax + getPaddingTop() + getPaddingBottom();
        //保存测量得到的宽度和高度
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        /**
         * 全部存放好child
         */
        rows.clear();
        rowHeights.clear();
        rowWidths.clear();
        currentRow.clear();

        // 存储每一行所有的childView
        // 得到内容宽度
        int selfWidth = getWidth();
        int childCount = getChildCount();
        // 记录当前行的宽度和最大高度
        int cWidth = 0;
        int cHeight = 0;

        // 循环放置childView
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            /** 如果已经需要换行 */
            if (childWidth + cWidth + lp.leftMargin + lp.rightMargin > selfWidth - getPaddingLeft() - getPaddingRight()) {
                // 记录这一行所有的View以及最大高度
                rowHeights.add(cHeight);
                // rows keeps this list object, so a fresh list is assigned below instead of
                // clearing it. If the very first visible child is wider than the space, this
                // stores an empty row of height 0, which still counts toward maxLines.
                rows.add(currentRow);
                rowWidths.add(cWidth);
                // 重置数据
                cHeight = childHeight + lp.topMargin + lp.bottomMargin;
                cWidth = 0;
                currentRow = new ArrayList<>();
            }
            cWidth += childWidth + lp.leftMargin + lp.rightMargin;
            cHeight = Math.max(cHeight, childHeight + lp.topMargin + lp.bottomMargin);
            currentRow.add(child);
        }
        // 记录最后一行
        rowHeights.add(cHeight);
        rowWidths.add(cWidth);
        rows.add(currentRow);


        // 得到总行数
        int lineCount = rows.size();
        int left = getPaddingLeft();
        int top = getPaddingTop();

        // 遍历所有的行
        for (int i = 0; i < lineCount; i++) {
            // Rows at index maxLines or later are never placed, so their children get no layout()
            // call.
            if (i >= maxLines) {
                break;
            }
            // 当前行所有的view
            currentRow = rows.get(i);
            boolean isStartLeft = true;
            // 当前行的最大高度
            int lineHeight = rowHeights.get(i);
            // 遍历当前行所有的View
            for (int j = 0; j < currentRow.size(); j++) {
                View child = currentRow.get(j);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();
                // The first visible child in each row sits flush against the left padding. Only
                // this pass drops its leftMargin; its params keep it for when it is no longer first.
                int leftMargin = lp.leftMargin;
                if (isStartLeft) {
                    isStartLeft = false;
                    leftMargin = 0;
                }
                int lc = left + leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);
                // The next child starts after this one's width plus the margins actually used, so
                // neighbours sit right margin plus left margin apart.
                left += child.getMeasuredWidth() + leftMargin
                        + lp.rightMargin;
            }
            left = getPaddingLeft();
            top += lineHeight;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated inside this layout get MarginLayoutParams with their margin
        // attributes, which the casts in onMeasure and onLayout need.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    //重写这个方法，将子控件的LayoutParams转换成MarginLayoutParams，
    //方便在onLayout()中设置子控件的边距
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
