/*
 * Renders badge category tabs from `BadgeData`. A selected item gets fake-bold text, the
 * `btn_org_text` colour and the `bg_badge_type` background. Other items get normal weight, gray
 * text and a transparent background.
 */
package com.sytenia.kehouxing.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.model.BadgeData
import android.widget.TextView

class BadgeTypeAdapter(val context: Context) :  BaseQuickAdapter<BadgeData, BaseViewHolder>(R.layout.item_badge_type, emptyList()) {
    override fun convert(holder: BaseViewHolder, item: BadgeData) {
        val title = holder.getView<TextView>(R.id.tv_item_badge_type)
        title.text = item.badge_name
        // Each branch sets weight, colour and background, so a recycled row never keeps the
        // previous item's styling.
        if(item.selected){
            val fb = title.paint
            fb.isFakeBoldText = true
            title.setTextColor(context.resources.getColor(R.color.btn_org_text))
            title.setBackgroundResource(R.drawable.bg_badge_type)
        }else{
            val fb = title.paint
            fb.isFakeBoldText = false
            title.setTextColor(context.resources.getColor(R.color.text_gray))
            title.setBackgroundResource(R.color.transparent)
        }

    }
}
