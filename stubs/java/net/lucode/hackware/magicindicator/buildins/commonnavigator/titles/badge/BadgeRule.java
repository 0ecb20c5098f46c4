/*
 * Stand-in for MagicIndicator's BadgeRule
 * (net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge), a JitPack library that no registry
 * serves: an anchor and an offset in pixels from it.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

public class BadgeRule {

    private final BadgeAnchor anchor;
    private final int offset;

    public BadgeRule(BadgeAnchor anchor, int offset) {
        this.anchor = anchor;
        this.offset = offset;
    }

    /**
     * Package-private in this stub, where the library's getters are public and it also has
     * setters.
     */
    BadgeAnchor getAnchor() {
        return anchor;
    }

    int getOffset() {
        return offset;
    }
}
