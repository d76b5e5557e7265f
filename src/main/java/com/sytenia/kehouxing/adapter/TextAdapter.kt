/*
 * Shows one TextView per PubSchoolItem in a grid, with the item's name on an orange background if
 * isSelectFlag is set and a gray one otherwise. getView only reads the flag, so a click does not
 * change the highlight here. Each click is passed by position to the ResultHandler that was set
 * last.
 */
package com.sytenia.kehouxing.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.extension.DisplayUtil
import com.sytenia.kehouxing.model.PubSchoolItem

/**
 * 班级筛选网格（gv_class）：每格一个班级名，选中的（isSelectFlag）为橙色。
 * 开始时选中 pubSchoolId 等于 selectedId 的那一项
 */
class TextAdapter(val context: Context, val data: ArrayList<PubSchoolItem>, selectedId: Int) : BaseAdapter() {

    private var resultHandler: ResultHandler? = null

    init {
        // Every item's flag is overwritten, so a selection left on the shared objects is cleared.
        // If no pubSchoolId matches, no item starts highlighted.
        data.forEach { it.isSelectFlag = it.pubSchoolId == selectedId }
    }

    fun setOnResultHandler(handler: ResultHandler) {
        resultHandler = handler
    }

    override fun getCount() = data.size

    override fun getItem(position: Int) = data[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The styling in apply runs only for new views. Text, background and listener are reset on
        // every call because a recycled TextView still holds another row's values.
        val tv = convertView as? TextView ?: TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setSingleLine()
            val padding = DisplayUtil.dip2px(context, 6f)
            setPadding(padding, padding, padding, padding)
        }
        val item = data[position]
        tv.text = item.pubSchoolName
        tv.setBackgroundResource(if (item.isSelectFlag) R.drawable.round_org_bg else R.drawable.round_gray_bg)
        // A fresh listener on each bind makes a recycled view report its current position; with no
        // handler set, clicks do nothing.
        tv.setOnClickListener { resultHandler?.handle(position) }
        return tv
    }
}
