/*
 * Tells the lazy fragments of a pager which one is on screen. On each page selection, every
 * BaseLazyFragment in the list is told to load on resume only if its index equals the selected
 * position, and fragments of other types are skipped.
 */
package com.brilatia.arya.ui.misc.listener

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.brilatia.arya.ui.base.fragment.BaseLazyFragment

class FragmentPageChangeListener(private val fragments: List<Fragment>) : ViewPager.OnPageChangeListener {

    override fun onPageSelected(position: Int) {
        updateSelectedFragment(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    private fun updateSelectedFragment(position: Int) {
        // The list order must match the pager positions, or the wrong fragment is flagged.
        fragments.forEachIndexed { index, fragment ->
            if (fragment is BaseLazyFragment) {
                fragment.setShouldLoadOnResume(index == position)
            }
        }
    }
}
