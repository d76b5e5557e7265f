/*
 * Lists sign-in records that are waiting for a teacher's confirmation and submits the ones not
 * marked as denied. initData loads the list for the stored login id into ConfirmListAdapter.
 * initListener wires the confirm button, which sends the remaining students' ids in one request,
 * and a help icon that toggles a tip overlay. Confirming exits through closeFaceActivity, which
 * posts a GetSignInfo event and sets the result before finishing, while the back key only shows a
 * reminder dialog.
 */
package com.sytenia.kehouxing.sign

import android.app.Activity
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.adapter.ConfirmListAdapter
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.event.GetSignInfo
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.growth.GrowthInterActor
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.model.SigninConfirmInfo

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.aty_sign_confirm.*

import org.greenrobot.eventbus.EventBus

class SignConfirmActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.aty_sign_confirm
    /**
     * The adapter is created in initView and filled by initData, and the confirm handler reads
     * whatever data it holds when the button is tapped.
     */
    lateinit var adapter: ConfirmListAdapter
    override fun initView() {
        super.initView()
        adapter = ConfirmListAdapter(this)

        rv_sign_confirm.layoutManager = LinearLayoutManager(getActivity())
        rv_sign_confirm.setHasFixedSize(true)
        rv_sign_confirm.isNestedScrollingEnabled = false
        rv_sign_confirm.adapter = adapter

        tv_header_title.text = "签到确认"
        iv_header_back.visibility = View.GONE

        iv_right_title.setImageResource(R.drawable.ic_help)
        iv_right_title.visibility = View.VISIBLE
    }


    override fun initListener() {
        super.initListener()
        btn_sign_confirm.click {
            // Records flagged isDeny are dropped before submitting. If every record is denied, or
            // the list is empty, no request is sent and the screen closes with RESULT_CANCELED.
            val signDatas = adapter.data.filter { !it.isDeny }
            if (signDatas.isEmpty()) {
                closeFaceActivity(Activity.RESULT_CANCELED)
            } else {
                showLoadingDialog(R.string.loading)
                val teacherId = getInt("login_id")
                // The ids are sent as one comma-separated string, so students 3 and 7 become
                // "3,7".
                getObservable(ClockInterActor().oneKeySigned(teacherId, signDatas.joinToString(",") { it.appStudentId.toString() }))
                        .subscribe(object : HttpRxObserver<HttpResult<Int>>("${javaClass.simpleName}##oneKeySigned") {
                            override fun onStart(d: Disposable) {
                                showLoadingDialog(R.string.loading)
                            }

                            override fun onError(e: ApiException) {
                                hideLoadingDialog()
                                accessError(e)
                            }

                            // The returned Int is not inspected, so any success closes the screen
                            // with the default RESULT_OK.
                            override fun onSuccess(result: HttpResult<Int>) {
                                hideLoadingDialog()
                                closeFaceActivity()
                            }
                        })
            }
        }

        iv_right_title.click {
            // The help icon toggles the tip image and the overlay together, which keeps their
            // visibility in step.
            if (ll_sign_confirm.visibility == View.VISIBLE) {
                iv_sign_confirm_tip.visibility = View.GONE
                ll_sign_confirm.visibility = View.GONE
            } else {
                iv_sign_confirm_tip.visibility = View.VISIBLE
                ll_sign_confirm.visibility = View.VISIBLE
            }
        }

        // Tapping the overlay itself also dismisses it, so the user can close the tip without
        // reaching the help icon.
        ll_sign_confirm.click {
            iv_sign_confirm_tip.visibility = View.GONE
            ll_sign_confirm.visibility = View.GONE
        }
    }


    /**
     * The GetSignInfo event is posted before finishing so that listeners can refresh their sign-in
     * data. Callers choose the result code, and it defaults to RESULT_OK.
     */
    fun closeFaceActivity(status: Int = Activity.RESULT_OK) {
        EventBus.getDefault().post(GetSignInfo())
        setResult(status)
        finish()
    }

    override fun initData() {
        super.initData()
        // The teacher id falls back to 0 when no login id is stored.
        val teacherId = getInt("login_id", 0)
        getObservable(GrowthInterActor().getSigninConfirmList(teacherId))
                .subscribe(object : HttpRxObserver<HttpResult<List<SigninConfirmInfo>>>("${javaClass.simpleName}##SigninConfirmInfo") {
                    override fun onStart(d: Disposable) {
                        showLoadingDialog(R.string.loading)
                    }

                    override fun onError(e: ApiException) {
                        hideLoadingDialog()
                        accessError(e)
                    }

                    override fun onSuccess(result: HttpResult<List<SigninConfirmInfo>>) {
                        hideLoadingDialog()
                        // A successful HTTP call can still carry a non-200 status, and in that
                        // case the statusText is shown as a tip instead of replacing the list.
                        if (result.status == 200) {
                            adapter.setNewData(result.data)
                        } else {
                            onTip(result.statusText)
                        }
                    }
                })
    }

    /**
     * super is not called, so the back key never closes this screen and only shows the reminder
     * dialog.
     */
    override fun onBackPressed() {
        MaterialDialog.Builder(this).title(R.string.tips)
                .content("请使用一键确认按钮或者点击不是TA确认学生签到信息")
                .positiveText("确认").positiveColor(Color.parseColor("#FB7C00"))
                .show()
    }
}
