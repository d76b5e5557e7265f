/*
 * Binds each ClassItem to one row of item_send_class, showing its class name beside a left-side
 * icon that reflects the item's selection flag.
 */
package com.sytenia.kehouxing.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.model.ClassItem

/**
 * 发群消息的班级数据item adapter
 */
class SendClassAdapter(val context: Context) : BaseQuickAdapter<ClassItem, BaseViewHolder>(R.layout.item_send_class){

    override fun convert(holder: BaseViewHolder, item: ClassItem) {
        val tvItemClass= holder.getView<TextView>(R.id.tv_item_class)
        // The icon is picked again on every bind, so a recycled row takes the current item's
        // state: pullout_select when isSelectFlag is true, otherwise pullout_normal.
        val drawable: Drawable = if(item.isSelectFlag)context.resources.getDrawable(R.drawable.pullout_select)
                     else context.resources.getDrawable(R.drawable.pullout_normal)

        // Intrinsic bounds size the icon to its own dimensions; it sits left of the text and the
        // other three sides are cleared.
        tvItemClass.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null)
        tvItemClass.text = item.className
    }
}
