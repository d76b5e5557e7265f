/*
 * Shows the signed-in teacher's profile: the stored name first, then a network fetch that fills in
 * seniority, name, profit and the class list. The swipe-to-refresh gesture and the initial data
 * load both go through requestTeacherInfo, whose observer turns the refresh spinner on at start
 * and off on either outcome. The class adapter is built in initView and must exist before
 * initListener attaches its item listener. Logout goes through a confirmation dialog, while class
 * items and the money row open other screens.
 */
package com.sytenia.kehouxing.main

import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.sytenia.kehouxing.App
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.adapter.PersonalClassAdapter
import com.sytenia.kehouxing.common.BaseFragment
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.extension.getString
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.model.InfoData
import com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.frg_personal.*

class PersonalFragment : BaseFragment() {

    // Assigned in initView; reading it before that throws UninitializedPropertyAccessException, so
    // initListener depends on initView having run first.
    lateinit var adapter : PersonalClassAdapter

    override fun setView() = R.layout.frg_personal

    override fun initView() {
        super.initView()

        adapter = PersonalClassAdapter()
        lv_personal_class.layoutManager = LinearLayoutManager(currentActivity)
        lv_personal_class.setHasFixedSize(true)
        lv_personal_class.isNestedScrollingEnabled = false
        lv_personal_class.adapter = adapter
    }

    override fun initListener() {
        super.initListener()
        // Each pull-down gesture starts a new fetch; the spinner is cleared by the observer
        // callbacks, not here.
        RxSwipeRefreshLayout.refreshes(srl_personal).subscribe {
            requestTeacherInfo()
        }

        tv_logout.click {
            MaterialDialog.Builder(currentActivity).iconRes(R.mipmap.ic_launcher).limitIconToDefaultSize()
                .title(R.string.tips).content("确定要退出登录吗？")
                .positiveText(R.string.sure).negativeText(R.string.cancel).negativeColor(resources.getColor(R.color.btn_org_text))
                .positiveColor(resources.getColor(R.color.btn_org_text))
                .onPositive { _, _ ->
                    App.instance.logout()
                    // Session state is cleared by logout before the login screen is opened.
                    startActivity(LoginActivity::class.java, true)
                }.show()
        }

        adapter.setOnItemClickListener { _, _, position ->
            val data = adapter.getItem(position)!!
            // getItem must return a row for the clicked position; the non-null assertion throws
            // otherwise.
            StudentListActivity.startAction(context!!, data.classId, data.className)
        }

        ll_person_money.click {
            startActivity(PersonalMoneyActivity::class.java)
        }
    }

    override fun initData() {
        super.initData()
        // Shows the locally stored name right away; onSuccess later overwrites it with the server
        // value.
        tv_personal_teacher_name.text = getString("user_teacher_name")
        requestTeacherInfo()
    }

    private fun requestTeacherInfo() {
        // Both ids are read with 0 passed as the default for a missing key.
        val schoolId = getInt("user_school_id", 0)
        val teacherId = getInt("login_id", 0)
        PersonalInterActor().getTeacherInformation(schoolId, teacherId)
            .getObservable(this)
            .subscribe(object : HttpRxObserver<HttpResult<InfoData>>(javaClass.simpleName + "##getTeacherInformation") {
                override fun onStart(d: Disposable) {
                    srl_personal.isRefreshing = true
                }

                override fun onError(e: ApiException) {
                    srl_personal.isRefreshing = false
                    // On failure the money row is hidden until a refresh brings a non-zero profit.
                    ll_person_money.visibility = View.GONE
                    accessError(e)
                }

                override fun onSuccess(result: HttpResult<InfoData>) {
                    srl_personal.isRefreshing = false
                    tv_personal_teaching_age.text = String.format(resources.getString(R.string.teaching_seniority), result.data.seniority)
                    tv_personal_teacher_name.text = result.data.teacherName
                    // The row shows only for a non-empty profit that parses to a non-zero number.
                    // A null or empty value hides it, and "0.00" parses to 0f and hides it. "12.5"
                    // shows as 12.5 followed by the currency suffix.
                    if (!result.data.totalProfit.isNullOrEmpty()) {
                        if (result.data.totalProfit!!.toFloat() != 0f) {
                            tv_personal_teacher_money.text = "${result.data.totalProfit}元"
                            ll_person_money.visibility = View.VISIBLE
                        } else {
                            ll_person_money.visibility = View.GONE
                        }
                    } else {
                        ll_person_money.visibility = View.GONE
                    }
                    // Replaces the whole class list with the response's classData on each refresh.
                    adapter.setNewData(result.data.classData)
                }

            })
    }
}
