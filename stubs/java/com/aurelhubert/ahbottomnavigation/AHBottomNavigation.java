/*
 * Stand-in for AHBottomNavigation (com.aurelhubert.ahbottomnavigation): Central's 2.2.0 needs the pre-AndroidX
 * support library and lacks the unselected icon MainActivity sets. Only the members MainActivity calls: a bar
 * of tabs (icon over title, titles always shown), the selected tab in the theme's accent colour with its own
 * icon and the others grey with their unselected icon. A tap asks the listener, which returns whether the tab
 * is selected; setCurrentItem selects without asking. The bar does not hide on scroll.
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {

    /**
     * Only ALWAYS_SHOW exists here; the library's TitleState also has values such as
     * SHOW_WHEN_ACTIVE and ALWAYS_HIDE.
     */
    public enum TitleState {
        ALWAYS_SHOW
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final int accentColor;
    private final int inactiveColor = Color.GRAY;
    private int currentItem;
    private TitleState titleState = TitleState.ALWAYS_SHOW;
    private OnTabSelectedListener onTabSelectedListener;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        TypedValue value = new TypedValue();
        accentColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                ? value.data : Color.BLACK;
    }

    public void addItems(List<AHBottomNavigationItem> newItems) {
        items.addAll(newItems);
        createTabs();
    }

    public void setCurrentItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        currentItem = position;
        updateTabs();
    }

    public void setBehaviorTranslationEnabled(boolean behaviorTranslationEnabled) {
        // The bar never hides on scroll, so there is nothing to turn on or off.
    }

    public TitleState getTitleState() {
        return titleState;
    }

    /**
     * The state is stored and returned, but createTabs never reads it, so every title shows
     * whatever is set; in the library the title state changes which titles are drawn.
     */
    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.onTabSelectedListener = listener;
    }

    private void createTabs() {
        removeAllViews();
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> onTabClick(position));
            ImageView icon = new ImageView(context);
            int iconSize = (int) (24 * density);
            tab.addView(icon, new LayoutParams(iconSize, iconSize));
            TextView title = new TextView(context);
            title.setText(items.get(i).getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setSingleLine();
            tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabs();
    }

    private void onTabClick(int position) {
        boolean wasSelected = position == currentItem;
        if (onTabSelectedListener != null && !onTabSelectedListener.onTabSelected(position, wasSelected)) {
            return;
        }
        setCurrentItem(position);
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount() && i < items.size(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == currentItem;
            ((ImageView) tab.getChildAt(0)).setImageDrawable(items.get(i).getDrawable(selected));
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? accentColor : inactiveColor);
            tab.setSelected(selected);
        }
    }
}
