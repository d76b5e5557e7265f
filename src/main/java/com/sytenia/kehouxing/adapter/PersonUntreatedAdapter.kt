/*
 * Binds each FaceSignInfo to a cell holding a square photo and the student name, recomputing the
 * cell and photo sizes from the screen width on every bind.
 */
package com.sytenia.kehouxing.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.extension.DisplayUtil
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.model.FaceSignInfo
import com.sytenia.kehouxing.tools.facepp.Screen
import com.sytenia.kehouxing.tools.glide.GlideApp

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class PersonUntreatedAdapter: BaseQuickAdapter<FaceSignInfo, BaseViewHolder>(R.layout.person_item_linear) {
    override fun convert(helper: BaseViewHolder, item: FaceSignInfo) {
        val pa: ViewGroup.LayoutParams
        val piclp: ViewGroup.LayoutParams
        val rootVIew = helper.getView<RelativeLayout>(R.id.str_item_view)
        val pic = helper.getView<ImageView>(R.id.str_image_person_holder)
        val name = helper.getView<TextView>(R.id.str_text_person_holder)
        pa = rootVIew.layoutParams
        // A quarter of the screen width left after removing dip2px(20): with a 1080 px screen and
        // 60 px, the width is 255 and the height is 255 plus dip2px(25).
        pa.width = (Screen.mScreenWidth-DisplayUtil.dip2px(mContext, 20f))/4
        pa.height = pa.width + DisplayUtil.dip2px(mContext, 25f)
        rootVIew.layoutParams = pa
        piclp = pic.layoutParams
        // The photo is square and narrower than the cell by dip2px(8); for example, 255 - 24 = 231
        // px.
        piclp.width = pa.width - DisplayUtil.dip2px(mContext, 8f)
        piclp.height = pa.width - DisplayUtil.dip2px(mContext, 8f)
        pic.layoutParams = piclp
        // The URL is the server imgUrl with studentPic appended directly, with no separator added;
        // only an error drawable is set, so no placeholder shows while loading.
        GlideApp.with(mContext)
            .load(ServerManager.getServerInfo().imgUrl + item.studentPic)
            .transforms(CenterCrop(), RoundedCornersTransformation(10,0))
            .error(R.drawable.pic_default)
            .into(pic)
        name.text = item.studentName
    }
}
