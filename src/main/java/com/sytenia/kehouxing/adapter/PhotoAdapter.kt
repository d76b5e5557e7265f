/*
 * Shows each String item as a local file image, center-cropped with rounded corners, inside a cell
 * sized from a quarter of the screen width.
 */
package com.sytenia.kehouxing.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.extension.DisplayUtil
import com.sytenia.kehouxing.tools.facepp.Screen
import com.sytenia.kehouxing.tools.glide.GlideApp

import java.io.File

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class PhotoAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.photo_item_linear) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        val pa: ViewGroup.LayoutParams
        val rootVIew = helper.getView<RelativeLayout>(R.id.str_item_view)
        val pic = helper.getView<ImageView>(R.id.str_image_photo_holder)
        pa = rootVIew.layoutParams
        // With a 1080 px screen the cell is 270 px wide and 270 px plus dip2px(20) tall; the
        // ImageView's own size is left to the layout.
        pa.width = Screen.mScreenWidth/4
        pa.height = Screen.mScreenWidth/4 + DisplayUtil.dip2px(mContext, 20f)
        rootVIew.layoutParams = pa
        GlideApp.with(mContext)
            .load(File(item))
            .transforms(CenterCrop(), RoundedCornersTransformation(10, 0))
            .placeholder(R.drawable.pic_default_unknown_02)
            .error(R.drawable.pic_default_unknown_02)
            .into(pic)
    }
}
