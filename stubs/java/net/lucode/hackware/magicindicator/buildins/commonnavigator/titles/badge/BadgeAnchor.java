/*
 * Stand-in for MagicIndicator's BadgeAnchor
 * (net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge), a JitPack library that no registry
 * serves: where a badge's centre goes, on the title's right edge (x) or its top edge (y).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

/**
 * Only two anchors in this stub, where the library's enum also has left, top, bottom and centre
 * ones.
 */
public enum BadgeAnchor {
    RIGHT_EDGE_CENTER_X,
    TOP_EDGE_CENTER_Y
}
