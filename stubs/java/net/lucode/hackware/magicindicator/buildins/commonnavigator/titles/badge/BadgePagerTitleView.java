/*
 * Stand-in for MagicIndicator's BadgePagerTitleView
 * (net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge), a JitPack library that no registry
 * serves: a tab made of an inner title view, which gets the pager's events, and a badge view laid over it where
 * the x and y rules put the badge's centre. With auto-cancel the badge hides when its tab is selected.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class BadgePagerTitleView extends FrameLayout implements IPagerTitleView {

    private IPagerTitleView innerPagerTitleView;
    private View badgeView;
    private BadgeRule xBadgeRule;
    private BadgeRule yBadgeRule;
    private boolean autoCancelBadge = true;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    public IPagerTitleView getInnerPagerTitleView() {
        return innerPagerTitleView;
    }

    public void setInnerPagerTitleView(IPagerTitleView innerPagerTitleView) {
        if (this.innerPagerTitleView instanceof View) {
            removeView((View) this.innerPagerTitleView);
        }
        this.innerPagerTitleView = innerPagerTitleView;
        if (innerPagerTitleView instanceof View) {
            addView((View) innerPagerTitleView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getBadgeView() {
        return badgeView;
    }

    public void setBadgeView(View badgeView) {
        if (this.badgeView != null) {
            removeView(this.badgeView);
        }
        this.badgeView = badgeView;
        if (badgeView != null) {
            addView(badgeView);
        }
    }

    public void setXBadgeRule(BadgeRule xBadgeRule) {
        this.xBadgeRule = xBadgeRule;
        requestLayout();
    }

    public void setYBadgeRule(BadgeRule yBadgeRule) {
        this.yBadgeRule = yBadgeRule;
        requestLayout();
    }

    public boolean isAutoCancelBadge() {
        return autoCancelBadge;
    }

    public void setAutoCancelBadge(boolean autoCancelBadge) {
        this.autoCancelBadge = autoCancelBadge;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!(innerPagerTitleView instanceof View) || badgeView == null) {
            return;
        }
        View inner = (View) innerPagerTitleView;
        int width = badgeView.getMeasuredWidth();
        int height = badgeView.getMeasuredHeight();
        int badgeLeft = xBadgeRule == null ? badgeView.getLeft() : anchor(xBadgeRule, inner) - width / 2;
        int badgeTop = yBadgeRule == null ? badgeView.getTop() : anchor(yBadgeRule, inner) - height / 2;
        badgeView.layout(badgeLeft, badgeTop, badgeLeft + width, badgeTop + height);
    }

    private static int anchor(BadgeRule rule, View inner) {
        switch (rule.getAnchor()) {
            case RIGHT_EDGE_CENTER_X:
                return inner.getRight() + rule.getOffset();
            case TOP_EDGE_CENTER_Y:
            default:
                return inner.getTop() + rule.getOffset();
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onSelected(index, totalCount);
        }
        if (autoCancelBadge && badgeView != null) {
            // Hides the badge but keeps it attached, so getBadgeView still returns it; the library
            // drops it instead with setBadgeView(null).
            badgeView.setVisibility(GONE);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onLeave(index, totalCount, leavePercent);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onEnter(index, totalCount, enterPercent);
        }
    }
}
