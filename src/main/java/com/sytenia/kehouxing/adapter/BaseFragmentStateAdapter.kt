/*
 * Pager adapter over a list of `ClassSignDetailFragment` pages and a parallel list of titles, both
 * replaced together by `refresh`.
 */
package com.sytenia.kehouxing.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import com.sytenia.kehouxing.sign.ClassSignDetailFragment

class BaseFragmentStateAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val fragmentList: MutableList<ClassSignDetailFragment> = mutableListOf()
    private val mTitles: MutableList<String> = mutableListOf()

    override fun getPageTitle(position: Int): CharSequence? {
        // An empty title list yields "" for every page. Otherwise titles are indexed by position,
        // so there must be at least as many titles as fragments.
        return if (mTitles.isNotEmpty()) mTitles[position] else ""
    }

    /**
     * Returns the stored instance rather than creating a new one.
     */
    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size

    // Forces the pager to recreate pages on every notifyDataSetChanged
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * Both lists are filled before `notifyDataSetChanged`, so `getCount` and `getItem` already see
     * the new pages when the pager rebuilds.
     */
    fun refresh(newFragmentList: List<ClassSignDetailFragment>, newTitleList: List<String>) {
        fragmentList.clear()
        fragmentList.addAll(newFragmentList)

        mTitles.clear()
        mTitles.addAll(newTitleList)

        notifyDataSetChanged()
    }
}
