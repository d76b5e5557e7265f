package com.sytenia.kehouxing.adapter

import com.sytenia.kehouxing.model.Section

/**
 * 通讯录分组：sections 按 index 从小到大排列，每组从其 index 所在行开始
 */
class ContactScrollerAdapter(val sections: List<Section>) {

    /** 第 itemIndex 行所在的分组 */
    fun fromItemIndex(itemIndex: Int): Section = sections.last { it.index <= itemIndex }
}
