/*
 * Loads per-class sign detail records for the sign detail screen and hands them to its view. The
 * request goes through ClockInterActor, and a single HttpRxObserver drives the view. It shows the
 * loading dialog on start, and on success or error it hides the dialog before passing on the data
 * or the error.
 */
package com.sytenia.kehouxing.sign.presenter

import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BasePresenter
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.model.SignDetailData
import com.sytenia.kehouxing.sign.ClassSignDetailFragment
import com.sytenia.kehouxing.sign.ClockInterActor
import com.sytenia.kehouxing.sign.contract.ClassSignDetailContract

import io.reactivex.disposables.Disposable

class ClassSignPresenter(val viewInterface: ClassSignDetailContract.View, val lifecycle: ClassSignDetailFragment) : BasePresenter<ClassSignDetailContract.View, ClassSignDetailFragment>(viewInterface, lifecycle), ClassSignDetailContract.Presenter {

    val interActor = ClockInterActor()

    /**
     * classId and pubSchoolId may be null and are forwarded unchanged. The school id comes from
     * the stored user_school_id value, with 0 as the fallback.
     */
    override fun requestSignDetailByNet(classId: Int?, signType: Int, pubSchoolId: Int?) {
        val schoolId = getInt("user_school_id", 0)

        val observer = object : HttpRxObserver<HttpResult<List<SignDetailData>>>("${javaClass.simpleName}##requestSignDetailByNet") {
            override fun onStart(d: Disposable) {
                viewInterface.showLoadingDialog(R.string.loading)
            }

            override fun onSuccess(result: HttpResult<List<SignDetailData>>) {
                viewInterface.hideLoadingDialog()
                viewInterface.showDetail(result.data)
            }

            // Both requestError and accessError are called, so the view can reset its own state
            // and also react to the ApiException itself.
            override fun onError(e: ApiException) {
                viewInterface.hideLoadingDialog()
                viewInterface.requestError()
                viewInterface.accessError(e)
            }
        }

        interActor.getSchoolSignDetail(schoolId, signType, classId, pubSchoolId).getObservable(lifecycle).subscribe(observer)
    }

}
