/*
 * Shows a school's daily sign-in dashboard: school name, date, counts and arcs for unsigned,
 * signed and on-leave students, plus a horizontal list of per-class cards. ClockPresenter fetches
 * the data and calls back into the show* methods, which fill the views. The same class list goes
 * to both the card adapter and the sign-out class picker. Pull-to-refresh, a GetSignInfo event on
 * the EventBus, and updateSignInfo all re-run the same presenter request.
 */
package com.sytenia.kehouxing.sign

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.sytenia.kehouxing.App
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.adapter.ClockClassInfoAdapter
import com.sytenia.kehouxing.common.BaseFragment
import com.sytenia.kehouxing.event.GetSignInfo
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.extension.delay
import com.sytenia.kehouxing.main.LoginActivity
import com.sytenia.kehouxing.main.MainActivity
import com.sytenia.kehouxing.model.ClassData
import com.sytenia.kehouxing.model.SchoolData
import com.sytenia.kehouxing.sign.contract.ClockContract
import com.sytenia.kehouxing.sign.presenter.ClockPresenter
import com.sytenia.kehouxing.view.dialog.CustomClassPicker
import com.sytenia.kehouxing.view.dialog.ResultHandler
import com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout
import kotlinx.android.synthetic.main.frg_clock.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 签到首页
 */
class ClockFragment : BaseFragment(), ClockContract.View {

    /**
     * Both lateinit fields are assigned in initView, so any use before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter:ClockContract.Presenter

    val adapter = ClockClassInfoAdapter()

    lateinit var classPicker : CustomClassPicker

    override fun setView(): Int = R.layout.frg_clock

    override fun initView() {
        super.initView()

        (currentActivity as MainActivity).signFragment = this
        EventBus.getDefault().register(this)

        presenter = ClockPresenter(this,this)

        // Horizontal layout with nested scrolling off, so the class cards scroll sideways inside
        // the page without fighting the outer scroll.
        recyclerView.layoutManager = LinearLayoutManager(currentActivity, LinearLayoutManager.HORIZONTAL,false)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter

        classPicker = CustomClassPicker(currentActivity,object : ResultHandler{
            override fun handle(classIds: List<Int>) {
                // With no class ticked, only a tip is shown and no request is sent.
                if (classIds.isEmpty()){
                    onTip("请选择要签退的班级")
                }else {
                    // Selected ids are sent as one comma-joined string, e.g. [3, 7] becomes "3,7".
                    presenter.signOut(classIds.joinToString (","))
                }
            }
        })

    }

    override fun initListener() {
        super.initListener()

        // Each swipe refresh fires the same school request as initData; the spinner is cleared in
        // requestHttp.
        RxSwipeRefreshLayout.refreshes(srl_clock).subscribe {
            presenter.requestSchoolInfoByTeacher()
        }

        adapter.setOnItemClickListener{_,_,position ->
            val data = adapter.getItem(position)
            // If the item is null the bundle stays empty, but the class detail screen still opens.
            startActivity(ClassSignInfoActivity::class.java, Bundle().apply {
                data?.let {
                    putInt("classId", it.classId)
                    putString("className", it.className)
                }
            })
        }
        /**快速签到按钮点击事件*/
        ll_layout_sign.click({
            FacePlusActivity.startAction(currentActivity)
        },900)
        /**快速签退点击事件*/
        tv_signout.click({
            classPicker.show()
        })

        /**未签到人数龙珠点击事件*/
        progress_signno.click({
            // The detail screen gets a type code instead of a class: 0 for unsigned, 1 for signed,
            // 2 for on leave.
            startActivity(ClassSignInfoActivity::class.java, Bundle().apply {
                putInt("type", 0)
            })
        })

        /**已签到人数龙珠点击事件*/
        progress_signin.click({
            startActivity(ClassSignInfoActivity::class.java, Bundle().apply {
                putInt("type", 1)
            })
        })

        /**请假人数龙珠点击事件*/
        progress_leave.click({
            startActivity(ClassSignInfoActivity::class.java, Bundle().apply {
                putInt("type", 2)
            })
        })

        /**右上角签到点击事件*/
        iv_right_title.click({
            startActivity(ClassSignInfoActivity::class.java, Bundle().apply {
                putInt("type", 2)
            })
        })

        /**被绑定学生暂无班级*/
        btn_noclass.click({
            // Logs the account out before opening the login screen, so it leaves a state with no
            // class.
            App.instance.logout()
            startActivity(LoginActivity::class.java,true)
        })
    }

    override fun initData() {
        super.initData()

        presenter.requestSchoolInfoByTeacher()
    }

    override fun requestHttp() {
        // Stops the pull-to-refresh spinner.
        srl_clock.isRefreshing = false
    }

    /**
     * 显示学校信息啊
     */
    override fun showSchoolInfo(data: SchoolData) {
        tv_header_title.text = data.schoolName
        tv_clock_date.text = data.currentDate

    }

    /**
     * 显示年级签到信息
     */
    override fun showSignInfo(schoolSign: SchoolData) {
        tv_signno.text = "" + schoolSign.noSiginStuNum
        tv_sign.text = "" + schoolSign.siginStuNum
        tv_leave.text = "" + schoolSign.leaveStuNum
        // The total is the sum of the three counts, e.g. 5 + 20 + 3 = 28. The arcs use stuNum as
        // their maximum, not this sum.
        val total = schoolSign.leaveStuNum + schoolSign.siginStuNum + schoolSign.noSiginStuNum
        tv_total_person.text = "" + total
        // Both entries are the same color, so each arc is drawn in one flat color.
        progress_signno.setArcColors(intArrayOf(Color.parseColor("#3A9FE4"), Color.parseColor("#3A9FE4")))
        progress_signno.setProgress(schoolSign.noSiginStuNum)
        progress_signno.setMax(schoolSign.stuNum)

        progress_signin.setArcColors(intArrayOf(Color.parseColor("#FEEA1A"), Color.parseColor("#FEEA1A")))
        progress_signin.setProgress(schoolSign.siginStuNum)
        progress_signin.setMax(schoolSign.stuNum)

        progress_leave.setArcColors(intArrayOf(Color.parseColor("#36E9D1"), Color.parseColor("#36E9D1")))
        progress_leave.setProgress(schoolSign.leaveStuNum)
        progress_leave.setMax(schoolSign.stuNum)

        // With nobody left unsigned the quick sign-in button is disabled and shows "全部签到"; it is
        // enabled again with its icon when the count rises again.
        if (schoolSign.noSiginStuNum == 0) {
            ll_layout_sign.setBackgroundResource(R.drawable.bg_btn)
            tv_clock_sign.text = "全部签到"
            ll_layout_sign.isEnabled = false
            tv_clock_sign.isEnabled = false
            tv_clock_sign.visibility = View.VISIBLE
            iv_clock_sign.visibility = View.GONE

            ( activity as MainActivity).disablePublicRecord()
        } else {
            ll_layout_sign.setBackgroundResource(R.drawable.bg_btn_org)
            tv_clock_sign.text = "快速签到"
            ll_layout_sign.isEnabled = true
            tv_clock_sign.isEnabled = true
            iv_clock_sign.visibility = View.VISIBLE
        }

        // The arcs are redrawn after a delay so they show the progress and max values set above.
        delay {
            progress_signno.invalidate()
            progress_signin.invalidate()
            progress_leave.invalidate()
        }
    }

    /**
     * 显示无班级状态
     */
    override fun showNoClass() {
        // Sign controls use INVISIBLE so they keep their space, while the class list is GONE.
        // showClassSign makes inc_sign_info visible again.
        ll_layout_sign.visibility = View.INVISIBLE
        tv_signout.visibility = View.INVISIBLE
        ll_clock_total.visibility = View.INVISIBLE
        tv_clock_date.visibility = View.INVISIBLE
        iv_right_title.visibility = View.INVISIBLE
        inc_sign_info.visibility = View.INVISIBLE
        recyclerView.visibility = View.GONE
        btn_noclass.visibility = View.VISIBLE
        tv_noclass.visibility = View.VISIBLE

        (activity as MainActivity).hideNavBar()
    }

    override fun showClassSign(classSign: ArrayList<ClassData>) {

        inc_sign_info.visibility = View.VISIBLE

        // The same list feeds the cards and the sign-out picker, so the picker offers exactly the
        // classes shown.
        adapter.setNewData(classSign)
        classPicker.setData(classSign)
    }

    override fun signOutSuccess() {
        // Only closes the picker; the counts are not reloaded here.
        classPicker.dismiss()
    }

    fun updateSignInfo() {
        // Public entry point for reloading school and sign data through the presenter.
        presenter.requestSchoolInfoByTeacher()
    }

    /** 签到确认之后刷新签到统计 */
    @Subscribe
    fun getSignInfo(event: GetSignInfo) {
        // A GetSignInfo event arriving on the EventBus triggers the same reload.
        updateSignInfo()
    }
}
