/*
 * Loads a student's sign history for the sign-history view. requestHistory logs lastDate, asks the
 * interactor for the history list, binds the resulting request to the activity lifecycle and
 * subscribes an observer that sends the outcome back to the view. The view is told of a failure
 * through requestFailed and then accessError, in that order. On success, the returned data goes to
 * the view together with the caller's isReload flag, unchanged.
 */
package com.sytenia.kehouxing.sign.presenter

import com.sytenia.kehouxing.common.BasePresenter
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.model.SignHistory
import com.sytenia.kehouxing.sign.ClockInterActor
import com.sytenia.kehouxing.sign.PersonalSignHistoryActivity
import com.sytenia.kehouxing.sign.contract.SignHistoryContract
import io.reactivex.disposables.Disposable

class SignHistoryPresenter(val viewInterface : SignHistoryContract.View, val lifecycle: PersonalSignHistoryActivity) : BasePresenter<SignHistoryContract.View, PersonalSignHistoryActivity>(viewInterface, lifecycle), SignHistoryContract.Presenter{

    val interActor = ClockInterActor();

    /**
     * allowPage is passed as the interactor's second argument by position, and lastDate is passed
     * by name.
     */
    override fun  requestHistory(studentId : Int, lastDate: String, allowPage: Boolean, isReload: Boolean){
        L.d(lastDate)
        // The tag handed to the observer names the interactor call being made.
        val observer : HttpRxObserver<HttpResult<SignHistory>> = object : HttpRxObserver<HttpResult<SignHistory>>(javaClass.simpleName + "##getHistoryListByStudentId") {
            override fun onStart(d: Disposable) {

            }
            override fun onError(e: ApiException) {
                // requestFailed runs before accessError receives the ApiException, so the view can
                // reset its state before it handles the error.
                viewInterface.requestFailed()
                viewInterface.accessError(e)
            }
            override fun onSuccess(result: HttpResult<SignHistory>) {
                viewInterface.showSignHistory(result.data, isReload)
            }
        }
        // the third parameter keeps its default value
        interActor.getHistoryListByStudentId(studentId, allowPage, lastDate = lastDate).getObservable(lifecycle).subscribe(observer)
    }
}
