/*
 * A grid manager with auto-measure on, letting the RecyclerView size itself from its laid-out
 * items.
 */
package com.sytenia.kehouxing.view.recycleview

import android.content.Context
import android.support.v7.widget.GridLayoutManager

/**
 * 高度随内容撑开的表格布局（放在滚动布局里使用）
 */
class FullyGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean)
    : GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    init {
        isAutoMeasureEnabled = true
    }
}
