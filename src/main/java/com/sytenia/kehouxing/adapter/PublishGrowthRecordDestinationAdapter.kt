/*
 * Feeds a ViewPager from a fixed list of fragments, one page per fragment, with tab titles for the
 * first two pages only.
 */
package com.sytenia.kehouxing.adapter

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.sytenia.kehouxing.common.BaseFragment

class PublishGrowthRecordDestinationAdapter constructor(fm: FragmentManager, val fragments: List<BaseFragment>)
    : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int): CharSequence? {
        return when(position) {
            // Titles are fixed by index, so the fragments must be ordered to match these two
            // titles; positions from 2 onward get a null title.
            0 -> "App作业"
            1 -> "纸质作业"
            else -> null
        }
    }
}
