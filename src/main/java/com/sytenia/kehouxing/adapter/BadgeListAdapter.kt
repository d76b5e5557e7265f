/*
 * Binds each `BadgeData` to an `item_badge_image` row. The row shows the badge name and an image
 * loaded from the server's `imgUrl` plus the badge path. The score label and selection marker
 * appear only when the item is selected.
 */
package com.sytenia.kehouxing.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.model.BadgeData
import com.sytenia.kehouxing.tools.glide.GlideApp
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class BadgeListAdapter(val context:Context) : BaseQuickAdapter<BadgeData, BaseViewHolder>(R.layout.item_badge_image, emptyList()) {

    override fun convert(holder: BaseViewHolder, item: BadgeData) {
        val score = holder.getView<TextView>(R.id.tv_item_badge_list_score)
        val select = holder.getView<TextView>(R.id.tv_item_badge_list_select)
        val name = holder.getView<TextView>(R.id.tv_item_badge_list_name)
        val bg = holder.getView<ImageView>(R.id.iv_item_badge_list_bg)

        // A value with a leading minus keeps it; any other value gets a plus sign. For example,
        // "-5" stays "-5", while "5" becomes "+5", so the label reads 积分+5.
        val tempStr = if(item.badge_recipient.startsWith("-")){
            item.badge_recipient
        }else{
            "+" + item.badge_recipient
        }
        score.text =  "积分" + tempStr
        // Both branches set visibility because rows are recycled and would otherwise keep the
        // previous item's state.
        if(item.selected){
            select.visibility = View.VISIBLE
            score.visibility = View.VISIBLE
        }else{
            select.visibility = View.GONE
            score.visibility = View.GONE
        }
        GlideApp.with(context).load(ServerManager.getServerInfo().imgUrl + item.badge_img_url)
                .placeholder(R.drawable.pic_default)
                .transforms(CenterCrop(),RoundedCornersTransformation(15,0))
                .into(bg)
        name.text = item.badge_name
    }
}
