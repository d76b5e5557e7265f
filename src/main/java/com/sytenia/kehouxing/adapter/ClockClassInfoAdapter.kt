/*
 * Fills each class row of a sign-in summary from a ClassData item: class name, teacher, leave
 * count and a signed/total figure, such as "28/30" for siginStuNum 28 and stuNum 30. The tag reads
 * "全勤" on a green label when everyone signed in, otherwise noSiginStuNum on a yellow label.
 */
package com.sytenia.kehouxing.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.model.ClassData

class ClockClassInfoAdapter : BaseQuickAdapter<ClassData,
        BaseViewHolder>(R.layout.item_clock_class_sign, listOf()) {

    override fun convert( holder: BaseViewHolder,  item: ClassData) {
        val tvClass = holder.getView<TextView>(R.id.tv_class)
        val tvCheck = holder.getView<TextView>(R.id.tv_check)
        val tvTeacher = holder.getView<TextView>(R.id.tv_teacher)
        val tvSignnum = holder.getView<TextView>(R.id.tv_signnum)
        val tvLeavenum = holder.getView<TextView>(R.id.tv_leavenum)
        with(item) {
            tvClass.text = item.className
            tvTeacher.text = item.teacherName
            tvLeavenum.text = item.leaveStuNum.toString() + ""
            tvSignnum.text = item.siginStuNum.toString() + "/" + item.stuNum


            // Both branches set text and background, so a recycled row never keeps the other
            // state's label.
            if (item.stuNum == item.siginStuNum) {
                tvCheck.text = "全勤"
                tvCheck.setBackgroundResource(R.drawable.pic_sign_label_green)
            } else {
                tvCheck.text = item.noSiginStuNum.toString() + ""
                tvCheck.setBackgroundResource(R.drawable.pic_sign_label_yellow)
            }

        }

    }
}
