/*
 * Fills a four-column grid of recognised students. Each cell is sized from the screen width, with
 * a square image inset inside it. The image comes from a local file, a server sign-in picture or a
 * server student picture, in that order of preference. It is cropped, its corners are rounded, and
 * the student's name is shown below it.
 */
package com.sytenia.kehouxing.adapter

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.extension.DisplayUtil
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.model.FaceSearchResult
import com.sytenia.kehouxing.tools.facepp.Screen
import com.sytenia.kehouxing.tools.glide.GlideApp

import java.io.File

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 *说明：签到成功页面：GridView数据adapter
 *
 */
class SignSuccessAdapter : BaseQuickAdapter<FaceSearchResult, BaseViewHolder>(R.layout.person_item_linear) {
    override fun convert(helper: BaseViewHolder, item: FaceSearchResult) {
        val rv:RelativeLayout=helper.getView(R.id.str_item_view)
        val iv:ImageView=helper.getView(R.id.str_image_person_holder)
        val tv:TextView=helper.getView(R.id.str_text_person_holder)
        var lp=rv.layoutParams
        // Cell width is (screen width − 20dp) / 4 with integer division. For example, on a 1080px
        // screen where 20dp converts to 60px, the width is 1020 / 4 = 255px.
        lp.width=(Screen.mScreenWidth-DisplayUtil.dip2px(mContext,20f))/4
        // Height adds 25dp to the width; at the same density that is 255 + 75 = 330px.
        lp.height=lp.width+DisplayUtil.dip2px(mContext,25f)
        // Assigning the params back is what makes the view take the new size.
        rv.layoutParams=lp
        var lpi=iv.layoutParams
        // The image is square and 8dp smaller than the cell width on each side of its size; at
        // that density it is 255 − 24 = 231px.
        lpi.width=lp.width-DisplayUtil.dip2px(mContext,8f)
        lpi.height=lp.width-DisplayUtil.dip2px(mContext,8f)
        iv.layoutParams=lpi

        // Appending " " turns a null path into the text "null " so it can be logged.
        L.d(item.sdPic+" ")
        L.d(item.signinPic+" ")
        L.d(item.studentPic+" ")

        // sdPic is treated as a local file path and takes priority over both server pictures.
        // CenterCrop fills the square before the corners are rounded with radius 10 and no margin.
        if(!item.sdPic.isNullOrEmpty()){
            GlideApp.with(mContext)
                    .load(File(item.sdPic))
                    .transforms(CenterCrop(), RoundedCornersTransformation(10, 0))
                    .into(iv)
        }else{
            if(!item.signinPic.isNullOrEmpty()){
                GlideApp.with(mContext)
                        .load(ServerManager.serverInfo.imgUrl + item.signinPic)
                        .transforms(CenterCrop(), RoundedCornersTransformation(10, 0))
                        .into(iv)
            }else{
                // When sdPic and signinPic are both null or empty, studentPic is appended to the
                // image URL without any check.
                GlideApp.with(mContext)
                        .load(ServerManager.serverInfo.imgUrl + item.studentPic)
                        .transforms(CenterCrop(), RoundedCornersTransformation(10, 0))
                        .into(iv)
            }
        }
        tv.text=item.studentName
    }
}
