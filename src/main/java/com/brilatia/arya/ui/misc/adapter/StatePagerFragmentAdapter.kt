/*
 * Serves a ViewPager from a fragment list fixed at construction. FragmentStatePagerAdapter may
 * remove fragments that move away from the current page after saving their state. getItem then
 * hands back the same stored instance when that page returns.
 */
package com.brilatia.arya.ui.misc.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * State-saving pager adapter over a fixed list of fragments, with optional page titles.
 */
class StatePagerFragmentAdapter : FragmentStatePagerAdapter {

    private var fragments: List<Fragment>

    private var titles: List<String>? = null

    constructor(
        fm: FragmentManager, fragments: List<Fragment>
    ) : super(fm) {
        this.fragments = fragments
    }

    constructor(
        fm: FragmentManager, fragments: List<Fragment>, titles: List<String>
    ) : this(fm, fragments) {
        this.titles = titles
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * When titles were given, they are indexed by position directly, so the list must cover every
     * page that getCount reports. Without titles, the base class title is returned.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return titles?.let {
            it[position]?.let { title ->
                return title
            }
        } ?: super.getPageTitle(position)
    }
}
