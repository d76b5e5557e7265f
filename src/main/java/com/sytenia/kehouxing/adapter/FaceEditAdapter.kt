/*
 * Binds one face-photo slot per item. The slot shows either an add prompt or the uploaded photo
 * loaded from the server, plus a button labelled for uploading or replacing, an angle label chosen
 * by faceType, and a sample image. Tapping the button passes the item's current facePic to
 * FaceEditActivity.startCamera, which is how the adapter hands control back to the activity.
 */
package com.sytenia.kehouxing.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.model.FaceItem
import com.sytenia.kehouxing.sign.FaceEditActivity
import com.sytenia.kehouxing.tools.glide.GlideApp
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class FaceEditAdapter (val context: FaceEditActivity) : BaseQuickAdapter<FaceItem, BaseViewHolder>(R.layout.item_face_edit) {

    override fun convert (holder: BaseViewHolder, item: FaceItem){
        val addFace = holder.getView<TextView>(R.id.tv_addface)
        val demo = holder.getView<ImageView>(R.id.iv_demo)
        val pic = holder.getView<ImageView>(R.id.iv_facepic)
        val tvPic = holder.getView<TextView>(R.id.tv_pic)
        val angle = holder.getView<TextView>(R.id.tv_angle)
        // A null or empty facePic means no photo. The photo view is made INVISIBLE, so it keeps
        // its space, and the add prompt shows with a gray button.
        if(item.facePic.isNullOrEmpty()){
            pic.visibility = View.INVISIBLE
            addFace.visibility = View.VISIBLE
            val drawable = context.resources.getDrawable(R.drawable.round_gray_bg)
            tvPic.background = drawable
            tvPic.text = "未传图片"
        }else{
            pic.visibility = View.VISIBLE
            pic.click{
            }
            addFace.visibility = View.GONE
            GlideApp
                .with(context)
                .load(ServerManager.getServerInfo().imgUrl + item.facePic)
                .transforms(CenterCrop(), RoundedCornersTransformation(10, 0))
                .error(R.drawable.headshot)
                .into(pic)
            val drawable = context.resources.getDrawable(R.drawable.round_org_bg)
            tvPic.background = drawable
            tvPic.text = "替换图片"
        }
        // The listener is set in both branches. When no photo exists it passes a null or empty
        // facePic.
        tvPic.click {
            context.startCamera(item.facePic)
        }
        // faceType values 1 to 5 pick the angle label. Any other value, such as 0 or 6, falls back
        // to the frontal label, the same as 1.
        when(item.faceType){
            1 -> angle.text = "正面照"
            2 -> angle.text = "左侧面45º"
            3 -> angle.text = "右侧面45º"
            4 -> angle.text = "上方45º"
            5 -> angle.text = "下方45º"
            else -> angle.text = "正面照"
        }
        // The sample image comes from the item's resId and is set regardless of whether a photo
        // exists.
        demo.setImageResource(item.resId)


    }
}
