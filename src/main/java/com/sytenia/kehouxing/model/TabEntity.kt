/*
 * Title-only tab for the tab layout; both icon ids are 0.
 */
package com.sytenia.kehouxing.model

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * 只有标题的 tab
 */
class TabEntity(val title: String) : CustomTabEntity {
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = 0

    override fun getTabUnselectedIcon(): Int = 0
}
