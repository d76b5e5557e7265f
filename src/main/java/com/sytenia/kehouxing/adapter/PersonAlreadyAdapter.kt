/*
 * Binds each FaceSearchResult to a rounded, center-cropped square thumbnail and the student name,
 * sizing the thumbnail from the screen width on every bind.
 */
package com.sytenia.kehouxing.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.extension.DisplayUtil
import com.sytenia.kehouxing.model.FaceSearchResult
import com.sytenia.kehouxing.tools.facepp.Screen
import com.sytenia.kehouxing.tools.glide.GlideApp

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class PersonAlreadyAdapter: BaseQuickAdapter<FaceSearchResult, BaseViewHolder>(R.layout.item_sign_already) {
    override fun convert(helper: BaseViewHolder, item: FaceSearchResult) {
        val piclp: ViewGroup.LayoutParams
        val pic = helper.getView<ImageView>(R.id.iv_item_sign_already_pic)
        val name = helper.getView<TextView>(R.id.iv_item_sign_already_name)
        piclp = pic.layoutParams
        // The screen width minus the px value from dip2px(140), split four ways: with a 1080 px
        // screen and 420 px from dip2px, each side is 165 px.
        piclp.width = (Screen.mScreenWidth-DisplayUtil.dip2px(mContext, 140f))/4
        // Same formula as the width, so the picture is square.
        piclp.height = (Screen.mScreenWidth-DisplayUtil.dip2px(mContext, 140f))/4
        pic.layoutParams = piclp
        // sdPic is loaded as given, center-cropped and then rounded with a 10 px radius and no
        // margin; the same drawable serves as both placeholder and error image.
        GlideApp.with(mContext)
            .load(item.sdPic)
            .transforms(CenterCrop(), RoundedCornersTransformation(10,0))
            .placeholder(R.drawable.pic_default_unknown_03)
            .error(R.drawable.pic_default_unknown_03)
            .into(pic)
        name.text = item.studentName
    }
}
