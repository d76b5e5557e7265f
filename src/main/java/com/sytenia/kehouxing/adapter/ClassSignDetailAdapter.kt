/*
 * Binds one student row of a class sign-in detail list, grouped under letter headers, with the
 * row's controls chosen by the signType passed to the constructor. For each row, convert derives
 * the row's index letter, compares it with the previous row's letter to decide whether the header
 * shows, loads the avatar and fills the text fields, then sets visibility from signType and
 * faceStatus. The camera, phone and face-record views get click handlers that open the camera
 * screen or a confirmation dialog through the context activity, which also owns the image loads
 * and dialogs.
 */
package com.sytenia.kehouxing.adapter

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.model.SignDetailItem
import com.sytenia.kehouxing.sign.CameraActivity
import com.sytenia.kehouxing.sign.ClassSignInfoActivity
import com.sytenia.kehouxing.tools.DigitalUtil
import com.sytenia.kehouxing.tools.glide.GlideApp
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ClassSignDetailAdapter(val context: BaseActivity,val signType:Int) : BaseQuickAdapter<SignDetailItem, BaseViewHolder>(R.layout.item_class_sign_detail, listOf()) {
    override fun convert(holder: BaseViewHolder, item: SignDetailItem) {
        with(item) {
            val tvItemClassSignDetailLetter = holder.getView<TextView>(R.id.tv_item_class_sign_detail_letter)
            val ivItemClassSignDetailHeaderPic = holder.getView<ImageView>(R.id.iv_item_class_sign_detail_header_pic)
            val tvItemClassSignDetailStudentName = holder.getView<TextView>(R.id.tv_item_class_sign_detail_student_name)
            val tvItemClassSignDetailClassName = holder.getView<TextView>(R.id.tv_item_class_sign_detail_class_name)
            val tvItemClassSignDetailLeaveReason = holder.getView<TextView>(R.id.tv_item_class_sign_detail_leave_reason)
            val tvItemClassSignDetailFaceRecord = holder.getView<TextView>(R.id.tv_item_class_sign_detail_face_record)
            val tvItemClassSignDetailClassType = holder.getView<TextView>(R.id.tv_item_class_sign_detail_class_type)
            val ivItemClassSignDetailCamera = holder.getView<ImageView>(R.id.iv_item_class_sign_detail_camera)
            val ivItemClassSignDetailPhone = holder.getView<ImageView>(R.id.iv_item_class_sign_detail_phone)
            val ivItemClassSignDetailLine = holder.getView<ImageView>(R.id.iv_item_class_sign_detail_line)
            // The index letter is the first character of pinyin when it is set, otherwise the
            // first character of studentName; for example, pinyin "zhang" gives "z".
            val currentPinyin: String? = pinyin//获取到拼音
            //获取到字符的第一的拼音 字符串转字符 首字符|转字符串
            var currentLetter: String = if (currentPinyin != null) {
                currentPinyin!!.first().toString()
            } else {
                studentName.first().toString()
            }
            var preLetter: String
            val prePosition = holder.adapterPosition - 1
            // The first row is compared with "-", so its header shows unless its own letter is
            // also "-"; later rows read the previous item by the same pinyin-then-name rule.
            if (holder.adapterPosition == 0) {
                //如果是第一行
                preLetter = "-"
            } else {
                //拿到上一行的字母进行比较
                val preItem = getItem(prePosition)
                preLetter = if (preItem!!.pinyin != null) {
                    preItem!!.pinyin!!.first().toString()


                } else {
                    preItem.studentName.first().toString()
                }


            }
            // Any letter that DigitalUtil.isDigital accepts becomes "#", so consecutive digit-led
            // rows share one "#" header; "3" after "7" gives "#" against "#" and hides the header.
            if (DigitalUtil.isDigital(currentLetter)) {
                currentLetter = "#"
            }
            if (DigitalUtil.isDigital(preLetter)) {
                preLetter = "#"
            }
            // The comparison ignores case, so "z" after "Z" hides the header; the shown letter is
            // upper-cased either way.
            if (currentLetter.compareTo(preLetter, true) != 0) {
                tvItemClassSignDetailLetter.visibility = View.VISIBLE
            } else {
                tvItemClassSignDetailLetter.visibility = View.GONE
            }
            tvItemClassSignDetailLetter.text = currentLetter.toUpperCase()
            L.d(ServerManager.serverInfo.imgUrl + item.studentPic)
            // The URL is the server's imgUrl prefix plus studentPic, loaded center-cropped with
            // corner radius 10 and falling back to pic_default on error.
            GlideApp.with(context).load(ServerManager.serverInfo.imgUrl + item.studentPic)
                    .transforms(CenterCrop(), RoundedCornersTransformation(10, 0))
                    .error(R.drawable.pic_default)
                    .into(ivItemClassSignDetailHeaderPic)
            tvItemClassSignDetailStudentName.text = item.studentName
            tvItemClassSignDetailClassName.text = item.className
            tvItemClassSignDetailLeaveReason.text = item.signinComment
            // Each handled branch sets every toggled view because recycled rows would otherwise
            // keep the previous row's visibility.
            when (signType) {
                ClassSignInfoActivity.LEAVE ->
                {
                    tvItemClassSignDetailLeaveReason.visibility = View.VISIBLE
                    tvItemClassSignDetailClassType.visibility = View.VISIBLE
                    ivItemClassSignDetailCamera.visibility = View.GONE
                    ivItemClassSignDetailLine.visibility = View.GONE
                    ivItemClassSignDetailPhone.visibility = View.GONE
                    tvItemClassSignDetailFaceRecord.visibility = View.GONE
                }
                // For students not signed in, faceStatus 0 shows only the face-record prompt; any
                // other value shows the camera, line and phone images instead.
                ClassSignInfoActivity.NOSIGN -> {
                    tvItemClassSignDetailLeaveReason.visibility = View.GONE
                    tvItemClassSignDetailClassType.visibility = View.GONE
                    if (faceStatus == 0) {
                        ivItemClassSignDetailCamera.visibility = View.GONE
                        ivItemClassSignDetailLine.visibility = View.GONE
                        ivItemClassSignDetailPhone.visibility = View.GONE
                        tvItemClassSignDetailFaceRecord.visibility = View.VISIBLE
                    } else {
                        ivItemClassSignDetailCamera.visibility = View.VISIBLE
                        ivItemClassSignDetailLine.visibility = View.VISIBLE
                        ivItemClassSignDetailPhone.visibility = View.VISIBLE
                        tvItemClassSignDetailFaceRecord.visibility = View.GONE
                    }
                }
                ClassSignInfoActivity.SIGNED -> {
                    tvItemClassSignDetailLeaveReason.visibility = View.GONE
                    tvItemClassSignDetailClassType.visibility = View.GONE
                    ivItemClassSignDetailCamera.visibility = View.GONE
                    ivItemClassSignDetailLine.visibility = View.GONE
                    ivItemClassSignDetailPhone.visibility = View.GONE
                    tvItemClassSignDetailFaceRecord.visibility = View.GONE
                }
            }
            ivItemClassSignDetailCamera.click {
                CameraActivity.startAction(context, item.classId, item.studentId, item.studentName)

            }
            // The number in parentsPhone is shown in a dialog that tapping outside cannot dismiss;
            // confirming starts ACTION_DIAL with a tel: URI, which opens the dialer without
            // placing the call.
            ivItemClassSignDetailPhone.click {
                MaterialDialog.Builder(context).canceledOnTouchOutside(false).content(parentsPhone).title(R.string.tips).positiveText("呼叫").onPositive { _, _ ->
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data = Uri.parse("tel:$parentsPhone")
                    intent.data = data
                    context.startActivity(intent)

                }.negativeText("取消").show()
            }
            // Confirming here opens CameraActivity with classId 0 rather than the row's classId,
            // unlike the camera icon above.
            tvItemClassSignDetailFaceRecord.click {
                //学生未录入人脸是否前往录制
                MaterialDialog.Builder(context).canceledOnTouchOutside(false).content("学生未录入人脸，是否现在录入？").title(R.string.tips).positiveText("是").onPositive { _, _ ->
                    CameraActivity.startAction(context, 0, item!!.studentId, item!!.studentName)
                }.negativeText("否").show()
            }
        }


    }
}
