/*
 * Loads data for the class sign-in summary screen through ClockInterActor, and getObservable binds
 * each request to the activity lifecycle. Both methods read the school id through getInt, show a
 * loading dialog on start and hide it on every result. Status 200 passes the response data to the
 * view, any other status shows statusText, and errors go to accessError. The two requests share no
 * state and neither waits for the other.
 */
package com.sytenia.kehouxing.sign.presenter

import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BasePresenter
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.model.ClassData
import com.sytenia.kehouxing.model.PubSchoolItem
import com.sytenia.kehouxing.sign.ClassSignInfoActivity
import com.sytenia.kehouxing.sign.ClockInterActor
import com.sytenia.kehouxing.sign.contract.ClassSignInfoContract

import io.reactivex.disposables.Disposable

class ClassSignInfoPresenter(val viewInterface: ClassSignInfoContract.View, val lifecycle: ClassSignInfoActivity)
    : BasePresenter<ClassSignInfoContract.View,ClassSignInfoActivity>(viewInterface,lifecycle), ClassSignInfoContract.Presenter{

    /**
     * Each presenter creates its own interactor and keeps no other state.
     */
    val interActor: ClockInterActor = ClockInterActor()

    /**
     * A null classId or pubSchoolId is passed unchanged to getSchoolSignDetailNum, so the
     * interactor decides how a missing filter is treated.
     */
    override fun requestNumDetail(classId: Int?,pubSchoolId: Int?) {

        // Falls back to 0 when no user_school_id is found, and 0 is still sent to the server.
        val schoolId = getInt("user_school_id",0)
        val observer = object : HttpRxObserver<HttpResult<ClassData>>(javaClass.simpleName+"##getSchoolSignDetailNum"){

            override fun onStart(d: Disposable) {
                viewInterface.showLoadingDialog(R.string.loading)
            }

            override fun onError(e: ApiException) {

                viewInterface.hideLoadingDialog()
                viewInterface.accessError(e)
            }

            override fun onSuccess(result: HttpResult<ClassData>) {

                viewInterface.hideLoadingDialog()
                // Only status 200 reaches showNumDetail; this view has no failure callback, so
                // other statuses only show a tip.
                if(result.status == 200){
                    viewInterface.showNumDetail(result.data)
                }else{
                    viewInterface.onTip(result.statusText)
                }
            }
        }

        interActor.getSchoolSignDetailNum(schoolId,classId,pubSchoolId).getObservable(lifecycle)
                .subscribe(observer)
    }

    override fun requestPubSchool() {

        // Same stored school id as requestNumDetail, with the same fallback to 0.
        val schoolId = getInt("user_school_id",0)

        val observer = object : HttpRxObserver<HttpResult<List<PubSchoolItem>>>(javaClass.simpleName+"##requestPubSchool"){

            override fun onStart(d: Disposable) {
                viewInterface.showLoadingDialog(R.string.loading)
            }

            override fun onError(e: ApiException) {

                viewInterface.hideLoadingDialog()
                viewInterface.accessError(e)
            }

            override fun onSuccess(result: HttpResult<List<PubSchoolItem>>) {

                viewInterface.hideLoadingDialog()
                // Status 200 passes the list to requestAllPubSchool; any other status leaves the
                // view's list untouched and shows statusText.
                if(result.status == 200){
                    viewInterface.requestAllPubSchool(result.data)
                }else{
                    viewInterface.onTip(result.statusText)
                }
            }
        }

        // Public schools are looked up by the stored school id alone; no class filter applies
        // here.
        interActor.getPubSchoolBySysSchoolId(schoolId).getObservable(lifecycle)
                .subscribe(observer)

    }




}
