/*
 * Stand-in for MagicIndicator's IPagerNavigator (net.lucode.hackware.magicindicator.abs), a JitPack library that
 * no registry serves: what a MagicIndicator shows, told of the pager's scrolling and selection.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
