/*
 * Binds each SignDetailItem into an item_contact_detail row of a contact-style list in
 * StudentActivity, showing an index letter, a round photo and the student's name. The header
 * letter is worked out by comparing the row's initial with the previous item's initial, so letters
 * group correctly only when items arrive ordered by that initial. Tapping the info area expands or
 * collapses a row of actions. Those actions open FaceEditActivity, hand the item back to the
 * activity's publishGrowthRecord, or confirm and then dial the parent's phone.
 */
package com.sytenia.kehouxing.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.model.SignDetailItem
import com.sytenia.kehouxing.sign.FaceEditActivity
import com.sytenia.kehouxing.sign.StudentActivity
import com.sytenia.kehouxing.tools.DigitalUtil
import com.sytenia.kehouxing.tools.glide.GlideApp

class StudentDetailAdapter(val context:StudentActivity) : BaseQuickAdapter<SignDetailItem,BaseViewHolder>(R.layout.item_contact_detail, emptyList()){
    @SuppressLint("CheckResult")
    override fun convert(holder: BaseViewHolder, item: SignDetailItem) {
        val letter = holder.getView<TextView>(R.id.tv_item_contact_detail_header)
        val headerPic = holder.getView<ImageView>(R.id.iv_item_contact_detail_face)
        val studentName = holder.getView<TextView>(R.id.tv_item_contact_detail_name)

        val action = holder.getView<LinearLayout>(R.id.ll_item_contact_action)
        val edit = holder.getView<LinearLayout>(R.id.ll_item_contact_action_entry)
        val info = holder.getView<LinearLayout>(R.id.ll_item_contact_info)
        val camera = holder.getView<LinearLayout>(R.id.ll_item_contact_action_record)
        val phone = holder.getView<LinearLayout>(R.id.ll_item_contact_action_contact)

        // The initial comes from pinyin when it is set, else from studentName; a non-null but
        // empty string here makes first() throw.
        var firstLetter = item.pinyin?.first()?: item.studentName.first()
        // Position 0 compares against the '-' sentinel, so the first row always shows its header.
        // Otherwise the previous item's initial is taken the same way: for previous "li" and
        // current "liu" both give 'l', and the header is hidden.
        var preFirstLetter = if(holder.adapterPosition==0) '-' else getItem(holder.adapterPosition-1)!!.pinyin?.first()?:getItem(holder.adapterPosition-1)!!.studentName.first()

        // When DigitalUtil.isDigital accepts the initial, it becomes '#'. The previous initial
        // gets the same mapping, so rows that both map to '#' compare equal and only the first of
        // them shows the '#' header.
        if(DigitalUtil.isDigital("$firstLetter"))firstLetter = '#'
        if(DigitalUtil.isDigital("$preFirstLetter"))preFirstLetter = '#'

        // show the index letter only when it differs from the previous item's
        letter.visibility = if(firstLetter.equals(preFirstLetter,true)) View.INVISIBLE else View.VISIBLE
        // Uppercased for display only, since the comparison above already ignores case.
        letter.text = firstLetter.toUpperCase().toString()
        // Photo URL is the server's imgUrl with studentPic appended; a failed load shows the
        // headshot drawable instead.
        GlideApp.with(context).load(ServerManager.getServerInfo().imgUrl+item.studentPic).circleCrop().error(R.drawable.headshot).into(headerPic)
        studentName.text = item.studentName

        info.click {
            // GONE rather than INVISIBLE, so a collapsed action row takes no space in the item.
            action.visibility = if(action.visibility==View.VISIBLE) View.GONE else View.VISIBLE
        }
        edit.click {
            FaceEditActivity.startAction(context,item)
        }
        camera.click {
            context.publishGrowthRecord(item)
        }
        phone.click {
            // Shows the number in a dialog that an outside tap cannot dismiss; nothing is dialed
            // unless the positive button is pressed.
            MaterialDialog.Builder(context).canceledOnTouchOutside(false)
                .content(item.parentsPhone)
                .title(R.string.tips)
                .positiveText("呼叫")
                .onPositive{_,_ ->
                    val intent=Intent(Intent.ACTION_DIAL)
                    // ACTION_DIAL with a tel: URI only opens the dialer with the number filled in,
                    // and the user still places the call.
                    val data= Uri.parse("tel:${item.parentsPhone}")
                    intent.data = data
                    context.startActivity(intent)
                }
                .negativeText("取消")
                .show()
        }
    }
}
