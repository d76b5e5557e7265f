/*
 * Binds each StudentInfo into an item_student_list cell showing the name, a selection icon and a
 * rounded photo. The icon only mirrors item.isSelected, so it changes only when the item is
 * updated and the cell is bound again.
 */
package com.sytenia.kehouxing.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.model.StudentInfo
import com.sytenia.kehouxing.tools.glide.GlideApp

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import com.bumptech.glide.load.resource.bitmap.CenterCrop

class StudentListAdapter(val context: Context) : BaseQuickAdapter<StudentInfo, BaseViewHolder>(R.layout.item_student_list){
    @SuppressLint("CheckResult")
    override fun convert(holder: BaseViewHolder, item: StudentInfo) {
        val bg = holder.getView<ImageView>(R.id.iv_item_student_list_bg)
        val select = holder.getView<ImageView>(R.id.iv_item_student_list_select)
        val name = holder.getView<TextView>(R.id.tv_item_student_list_name)
        name.text = item.studentName
        // Both branches set an image, so a recycled view never keeps the previous item's selected
        // icon.
        if(item.isSelected){
            select.setImageResource(R.drawable.ic_pullout_select_se)
        }else{
            select.setImageResource(R.drawable.ic_pullout_normal)
        }
        // Photo URL is the server's imgUrl plus student_pic, with pic_default shown while loading
        // and on failure. CenterCrop runs before RoundedCornersTransformation (radius 15, margin
        // 0), so the corners are cut from the already cropped bitmap.
        GlideApp.with(context).load(ServerManager.getServerInfo().imgUrl+item.student_pic).placeholder(R.drawable.pic_default).error(R.drawable.pic_default)
            .transforms(CenterCrop(),RoundedCornersTransformation(15,0)).into(bg)
    }
}
