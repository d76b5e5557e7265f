/*
 * Drives the clock-in screen: it finds the teacher's school, loads that school's sign figures and
 * signs classes out. On success, requestSchoolInfoByTeacher chains into requestSignInfoBySchool
 * using the first school in the returned list. Because of this chain, the loading dialog stays
 * open across both calls and is closed by the second. Every outcome of the first two requests
 * leads to requestHttp on the view, while sign-out only reports a tip or an error. All three
 * requests share the ClockInterActor field and subscribe through getObservable with the fragment.
 */
package com.sytenia.kehouxing.sign.presenter

import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BasePresenter
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.extension.isNullOrEmpty
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.model.SchoolData
import com.sytenia.kehouxing.model.SignData
import com.sytenia.kehouxing.sign.ClockFragment
import com.sytenia.kehouxing.sign.ClockInterActor
import com.sytenia.kehouxing.sign.contract.ClockContract

import io.reactivex.disposables.Disposable

/**
 * 打卡，签到情况
 */

class ClockPresenter(val viewInterface: ClockContract.View, val lifecycle: ClockFragment) : BasePresenter<ClockContract.View, ClockFragment>(viewInterface, lifecycle), ClockContract.Presenter {

    val interActor = ClockInterActor()

    override fun requestSchoolInfoByTeacher() {
        val teacherId = getInt("login_id")

        val observer = object : HttpRxObserver<HttpResult<List<SchoolData>>>("${javaClass.simpleName}##getSchoolInfo") {
            override fun onStart(d: Disposable) {
                viewInterface.showLoadingDialog(R.string.loading)
            }

            override fun onSuccess(result: HttpResult<List<SchoolData>>) {
                // A 200 status with an empty list still takes the else branch. For example, status
                // 200 with data [] shows statusText as a tip instead of loading sign info.
                if (result.status == 200 && result.data.isNotEmpty()) {
                    val school = result.data.first()
                    viewInterface.showSchoolInfo(school)
                    // The dialog is not hidden here. The chained request's onStart shows it again,
                    // and that request's callbacks close it.
                    requestSignInfoBySchool(school.id)
                } else {
                    viewInterface.hideLoadingDialog()
                    viewInterface.onTip(result.statusText)
                    viewInterface.requestHttp()
                }
            }

            override fun onError(e: ApiException) {
                viewInterface.hideLoadingDialog()
                viewInterface.requestHttp()
                viewInterface.accessError(e)
            }
        }

        interActor.getTeacherSchool(teacherId).getObservable(lifecycle).subscribe(observer)
    }

    override fun requestSignInfoBySchool(schoolId: Int) {
        L.d("根据学校ID获取各班级签到信息！学校ID：$schoolId")
        val observer = object : HttpRxObserver<HttpResult<SignData>>("${javaClass.simpleName}##getSignInfo") {
            override fun onStart(d: Disposable) {
                viewInterface.showLoadingDialog(R.string.loading)
            }

            // requestHttp runs before the status is checked, so the view gets it for both 200 and
            // non-200 answers.
            override fun onSuccess(result: HttpResult<SignData>) {
                viewInterface.hideLoadingDialog()
                viewInterface.requestHttp()
                if (result.status == 200) {
                    // schoolSign and classSign are checked independently. A missing school summary
                    // only produces a tip while class rows can still show, and a null or empty
                    // classSign list shows the no-class state instead.
                    if (result.data.schoolSign == null) viewInterface.onTip("未获取到签到信息") else viewInterface.showSignInfo(result.data.schoolSign!!)

                    if (result.data.classSign.isNullOrEmpty()) viewInterface.showNoClass() else viewInterface.showClassSign(result.data.classSign!!)
                } else {
                    viewInterface.onTip(result.statusText)
                }
            }

            override fun onError(e: ApiException) {
                viewInterface.hideLoadingDialog()
                viewInterface.onTip(e.msg)
                viewInterface.requestHttp()
            }
        }
        interActor.getSchoolSignNum(schoolId).getObservable(lifecycle).subscribe(observer)
    }

    /**
     * classIds is passed to interActor.signOut as one unchanged string, together with the stored
     * login_id.
     */
    override fun signOut(classIds: String) {
        val teacherId = getInt("login_id")

        val observer = object : HttpRxObserver<HttpResult<Int>>("${javaClass.simpleName}##signOut") {
            override fun onStart(d: Disposable) {
                viewInterface.showLoadingDialog(R.string.loading)
            }

            override fun onSuccess(result: HttpResult<Int>) {
                viewInterface.hideLoadingDialog()
                if (result.status == 200) {
                    // The returned Int is only logged. The view receives a fixed success tip and
                    // signOutSuccess.
                    L.d("签退成功人数：${result.data}")
                    viewInterface.onTip("班级签退成功！")
                    viewInterface.signOutSuccess()
                } else {
                    viewInterface.onTip(result.statusText)
                }
            }

            // Unlike the other two requests, this error path does not call requestHttp. The view
            // only gets hideLoadingDialog and accessError.
            override fun onError(e: ApiException) {
                viewInterface.hideLoadingDialog()
                viewInterface.accessError(e)
            }
        }

        interActor.signOut(classIds, teacherId).getObservable(lifecycle).subscribe(observer)
    }
}
