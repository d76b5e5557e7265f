/*
 * Renders each sign-history record into item_sign_history and picks which sub-views show from the
 * record's signType. The leave, sign-in/sign-out and absence branches each set the visibility of
 * the address, picture frame, leave date, triangle and comment views. A recycled row therefore
 * drops the layout of the record it showed before. Sign-in and sign-out rows load the record's
 * picture from the server image URL and open it in the full-screen pager on tap.
 */
package com.sytenia.kehouxing.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.main.BigImagePagerActivity
import com.sytenia.kehouxing.model.SignHistoryItem
import com.sytenia.kehouxing.tools.glide.GlideApp

/**
 * 签到历史
 */
class SignHistoryAdapter(val context: BaseActivity) : BaseQuickAdapter<SignHistoryItem, BaseViewHolder>(R.layout.item_sign_history){
    override fun convert(holder: BaseViewHolder, item: SignHistoryItem) {
        val tvSinDate = holder.getView<TextView>(R.id.tv_sign_date)
        val tvHisType = holder.getView<TextView>(R.id.tv_history_type)
        val tvHisDate = holder.getView<TextView>(R.id.tv_history_date)
        val tvHisAddr = holder.getView<TextView>(R.id.tv_history_addr)
        val tvHisLevDate = holder.getView<TextView>(R.id.tv_leave_date)
        val tvHisContent = holder.getView<TextView>(R.id.tv_history_content)
        val ivHisPic = holder.getView<ImageView>(R.id.iv_history_pic)
        val ivHandwritten = holder.getView<ImageView>(R.id.iv_handwritten)
        val triangle = holder.getView<View>(R.id.view_triangle)
        val flHisPic = holder.getView<View>(R.id.flayout_history_pic)

        // The date text is set even when it will be hidden. INVISIBLE, not GONE, keeps the view's
        // space in the layout.
        tvSinDate.text = item.md
        //没有分组日期时隐藏日期
        if (item.dateGroup.isNullOrEmpty()){ tvSinDate.visibility = View.INVISIBLE }
        else{ tvSinDate.visibility = View.VISIBLE }

        // This is the default label. The sign-in/sign-out branch may replace it with a class-type
        // prefix.
        tvHisType.text = item.signStr
        tvHisDate.text = item.signin_datetime

        // A signType other than -1, 1, 2 or 3 matches no branch. Visibility and the texts set
        // inside the branches then stay as the holder last left them.
        when(item.signType){
            //-1表示请假、2：表示缺勤
            -1 -> {//请假
                // Concatenating with an empty string turns leaveType into its text form so it can
                // be assigned to the TextView.
                tvHisLevDate.text = "" + item.leaveType
                tvHisContent.text = item.signComment
                tvHisAddr.visibility = View.GONE
                flHisPic.visibility = View.GONE
                tvHisLevDate.visibility = View.VISIBLE
                triangle.visibility = View.VISIBLE
                tvHisContent.visibility = View.VISIBLE
            }
        //1：表示签到、3：表示签退
            1,
            3 ->{//1、3公用部分代码
                tvHisAddr.text = item.signAdd
                tvHisAddr.visibility = View.VISIBLE
                flHisPic.visibility = View.VISIBLE
                triangle.visibility = View.GONE//三角标识，不显示
                tvHisContent.visibility = View.GONE
                tvHisLevDate.visibility = View.GONE

                // autoPic 0 hides the handwritten marker; any other value shows it.
                if (item.autoPic == 0)
                    ivHandwritten.visibility = View.GONE
                else ivHandwritten.visibility = View.VISIBLE

                // The prefix overwrites the label set above. For example, classType "A" with
                // signStr "B" shows "AB".
                if (!item.classType.isNullOrEmpty()){//班级类型
                    // The joined text is shown as it is, so a '%' in classType or signStr does no
                    // harm.
                    tvHisType.text = item.classType + item.signStr
                }
                //显示图片
                GlideApp.with(context)
                        .load(ServerManager.serverInfo.imgUrl + item.signPic)
                        .placeholder(R.drawable.logo)
                        .error(R.drawable.logo)
                        .into(ivHisPic)

                // The listener is attached again on every bind, so it uses this row's item. It
                // opens a one-element list holding the same URL Glide loads above, starting at
                // index 0.
                ivHisPic.click {
                    BigImagePagerActivity.startImagePagerActivity(context,
                            listOf( ServerManager.serverInfo.imgUrl + item.signPic), 0)
                }
            }
            // Absence shows the address and its own comment but not the picture.
            2 -> {//缺勤
                tvHisContent.text = item.signComment
                flHisPic.visibility = View.GONE
                tvHisLevDate.visibility = View.GONE
                triangle.visibility = View.VISIBLE
                tvHisContent.visibility = View.VISIBLE
                tvHisAddr.visibility = View.VISIBLE
                tvHisAddr.text = item.signAdd
            }
        }
    }

}
