/*
 * Binds each sign-in confirmation item into a row with the student's photo, the sign-in photo, the
 * student name and the sign-in time, and lets the teacher deny that sign-in. A tap on deny sends
 * deleteSignin through getObservable, tied to the hosting SignConfirmActivity. The observer opens
 * and closes the activity's loading dialog and passes failures to it. On success the item's isDeny
 * flag is set and the list is rebound, so convert swaps the button for the deny notice. That flag,
 * kept on the data item, is what keeps a denied row denied across rebinds.
 */
package com.sytenia.kehouxing.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.model.SigninConfirmInfo
import com.sytenia.kehouxing.sign.ClockInterActor
import com.sytenia.kehouxing.sign.SignConfirmActivity
import com.sytenia.kehouxing.tools.glide.GlideApp
import io.reactivex.disposables.Disposable
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ConfirmListAdapter(val activity: SignConfirmActivity) : BaseQuickAdapter<SigninConfirmInfo, BaseViewHolder> (R.layout.item_sign_confirm){

    override fun convert(helper: BaseViewHolder, item: SigninConfirmInfo) {
        val deny = helper.getView(R.id.str_btn_deny_holder) as TextView
        val denyHolder = helper.getView(R.id.str_text_deny_holder) as TextView
        val time = helper.getView(R.id.str_text_confirm_time_holder) as TextView
        val imageFaceShot = helper.getView(R.id.str_image_confirm_faceshot_holder) as ImageView

        val linearLayoutDeny = helper.getView(R.id.str_layout_deny_holder) as LinearLayout

        // Each image URL is the server's imgUrl with the item's relative path appended. The
        // default picture shows while loading and again on failure. The image is center-cropped
        // first, then rounded with radius 10 and margin 0.
        GlideApp
            .with(mContext)
            .load(ServerManager.getServerInfo().imgUrl+item.studentPic)
            .placeholder(R.drawable.pic_default)
            .transforms(CenterCrop(),RoundedCornersTransformation (10,0))
            .error(R.drawable.pic_default)
            .into(imageFaceShot)

        // This uses the same load pipeline as the student photo, but for the picture taken at
        // sign-in.
        val imageIcon = helper.getView(R.id.str_image_confirm_icon_holder) as ImageView
        GlideApp
            .with(mContext)
            .load(ServerManager.getServerInfo().imgUrl+item.signinPic)
            .placeholder(R.drawable.pic_default)
            .transforms(CenterCrop(),RoundedCornersTransformation (10,0))
            .error(R.drawable.pic_default)
            .into(imageIcon)

        // The notice text is set on every bind, but it is only visible while linearLayoutDeny is
        // shown.
        denyHolder.text = "这两位小朋友\n需要重新签到！"


        helper.setText(R.id.str_text_confirm_faceshot_holder, item.studentName)

        // The deny button and the "must sign in again" notice are mutually exclusive, and a denied
        // row hides its time, so recycled rows must set all three views every time.
        if(item.isDeny){
            deny.visibility = View.GONE
            linearLayoutDeny.visibility = View.VISIBLE
            time.visibility = View.GONE
        }else{
            deny.visibility = View.VISIBLE
            linearLayoutDeny.visibility = View.GONE
            time.visibility = View.VISIBLE
        }

        time.text = item.signinTime

        // Denying removes the sign-in on the server and marks the item as denied
        deny.click {
            // Hidden at once on tap, before the server replies; a failed request leaves it hidden
            // until the row is bound again.
            time.visibility = View.GONE
            val teacherId = "login_id".getInt()


            // The delete request is keyed by the teacher id and the item's appStudentId. The
            // observer tag is the adapter class name followed by "##deleteSignin".
            getObservable(ClockInterActor().deleteSignin(teacherId, item.appStudentId) ,activity)
                .subscribe(object: HttpRxObserver<HttpResult<Int>>(this@ConfirmListAdapter.javaClass.simpleName + "##deleteSignin"){
                    override fun onStart(d: Disposable) {
                        activity.showLoadingDialog(R.string.loading)
                    }

                    // On failure isDeny stays false, and the deny button was never hidden, so the
                    // user can tap it again.
                    override fun onError(e: ApiException) {
                        activity.hideLoadingDialog()
                        activity.accessError(e)
                    }

                    override fun onSuccess(result: HttpResult<Int>) {
                        activity.hideLoadingDialog()
                        item.isDeny = true
                        // This rebinds every row rather than only this position. Because isDeny is
                        // now true, convert takes the denied branch for this item.
                        notifyDataSetChanged()
                    }
                })
        }
    }
}
