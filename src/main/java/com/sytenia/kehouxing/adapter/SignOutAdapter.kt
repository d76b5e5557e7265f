/*
 * Binds each ClassData to one row of item_sign_out, showing its class name beside a left icon
 * chosen by the selection flag. The adapter starts with an empty list, so rows appear only once
 * data is supplied.
 */
package com.sytenia.kehouxing.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.model.ClassData

/**
 *说明：签退页面：左侧班级列表数据adapter
 *
 */
class SignOutAdapter(val context: Context):BaseQuickAdapter<ClassData, BaseViewHolder>(R.layout.item_sign_out,emptyList()){
    override fun convert(holder: BaseViewHolder, item: ClassData) {
        val tv=holder.getView<TextView>(R.id.tv_item_class)
        // The flag is read only at bind time. A change to isSelectFlag shows only after the row is
        // bound again, for example after the adapter is notified.
        val drawable: Drawable=if(item.isSelectFlag) context.resources.getDrawable(R.drawable.pullout_select)
                     else context.resources.getDrawable(R.drawable.pullout_normal)
        // The icon keeps its own intrinsic size and sits left of the text; top, right and bottom
        // are cleared.
        tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null,null);
        tv.text=item.className
    }

}
