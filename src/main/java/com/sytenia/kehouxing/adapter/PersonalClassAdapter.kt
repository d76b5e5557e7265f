/*
 * Lists ClassItem names, each next to a dot whose drawable cycles through dot_org, dot_blue and
 * dot_green by adapter position.
 */
package com.sytenia.kehouxing.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.model.ClassItem

/**
 * Starts with an empty list; items are supplied later through the BaseQuickAdapter data methods.
 */
class PersonalClassAdapter : BaseQuickAdapter<ClassItem, BaseViewHolder>(R.layout.item_personal_class, emptyList()) {
    override fun convert(holder: BaseViewHolder, item: ClassItem) {
        val indicate = holder.getView<TextView>(R.id.tv_item_personal_class_indicate)
        val tvClassName = holder.getView<TextView>(R.id.tv_item_personal_class__name)
        // When className is null or empty, the TextView keeps whatever text it already had.
        if (!item.className.isNullOrEmpty()) {
            tvClassName.text = item.className
        }
        // Position 4 gives 4 % 3 = 1, the blue dot; NO_POSITION (-1) gives -1 and falls into the
        // empty branch.
        when (holder.adapterPosition % 3) {
            0 -> indicate.setBackgroundResource(R.drawable.dot_org)
            1 -> indicate.setBackgroundResource(R.drawable.dot_blue)
            2 -> indicate.setBackgroundResource(R.drawable.dot_green)
            else -> { }
        }
    }
}
