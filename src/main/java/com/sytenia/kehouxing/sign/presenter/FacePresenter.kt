/*
 * Handles face-based sign-in for an activity. It uploads a face image, sends a captured photo with
 * a sign address to a face search, and loads the student sign data and the already-signed list.
 * Each method reads ids from stored values, builds an HttpRxObserver that routes the outcome to
 * FaceContract.View, and subscribes to an interactor call. addFaceInfo and
 * requestAllStudentSignInfo show the loading dialog on start and hide it in both outcomes.
 * searchFace and requestAlreadySigned leave the dialog alone.
 */
package com.sytenia.kehouxing.sign.presenter

import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.common.BasePresenter
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.growth.GrowthInterActor
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.model.FaceSearchResult
import com.sytenia.kehouxing.model.FaceSignData
import com.sytenia.kehouxing.model.SigninConfirmInfo
import com.sytenia.kehouxing.sign.ClockInterActor
import com.sytenia.kehouxing.sign.contract.FaceContract

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * 人脸Presenter
 */
class FacePresenter(val viewInterface: FaceContract.View, val lifecycle: BaseActivity) : BasePresenter<FaceContract.View, BaseActivity>(viewInterface, lifecycle), FaceContract.Presenter {

    val interActor = ClockInterActor()

    /**
     * The image at path is sent as a one-element file list. On success the observer only closes
     * the dialog, so the view gets no other callback.
     */
    override fun addFaceInfo(path: String, studentId: Int) {
        val schoolId = getInt("user_school_id", 0)

        val observer = object : HttpRxObserver<HttpResult<Int>>("${javaClass.simpleName}##addFaceInfo") {
            override fun onStart(d: Disposable) {
                viewInterface.showLoadingDialog(R.string.loading)
            }

            override fun onSuccess(result: HttpResult<Int>) {
                viewInterface.hideLoadingDialog()
            }

            override fun onError(e: ApiException) {
                viewInterface.hideLoadingDialog()
                viewInterface.accessError(e)
            }
        }

        interActor.addFace(1, schoolId, listOf(File(path))).getObservable(lifecycle).subscribe(observer)
    }

    /**
     * path is handed back in every view callback, which ties each result to the photo it came
     * from.
     */
    override fun searchFace(path: String, signAddress: String) {
        val schoolId = getInt("user_school_id", 0)
        val teacherId = getInt("login_id", 0)

        val observer = object : HttpRxObserver<HttpResult<FaceSearchResult>>("${javaClass.simpleName}##searchFace") {
            override fun onSuccess(result: HttpResult<FaceSearchResult>) {
                viewInterface.searchSuccess(result.data, path)
            }

            override fun onStart(d: Disposable) {
            }

            override fun onError(e: ApiException) {
                // Only exType 1 with a non-null msg reaches the view. A message starting with the
                // recognition-failure prefix calls searchFail, and any other message calls
                // searchSigned with that text. Other exception types and null messages produce no
                // view call at all.
                when (e.exType) {
                    1 -> e.msg?.let {
                        when {
                            it.startsWith("识别失败!") -> viewInterface.searchFail(path)
                            else -> viewInterface.searchSigned(it, path)
                        }
                    }
                }

            }
        }

        // The search is subscribed on a new thread and observed on the Android main thread, so the
        // view callbacks run on the UI thread.
        val observable = interActor.faceSearch(teacherId, schoolId, signAddress, listOf(File(path))).subscribeOn(Schedulers.newThread())
        observable.getObservable(lifecycle).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)

    }

    override fun requestAllStudentSignInfo() {
        val teacherId = getInt("login_id")
        val schoolId = getInt("user_school_id")
        val observer = object : HttpRxObserver<HttpResult<FaceSignData>>("${javaClass.simpleName}##requestAllStudentSignInfo") {
            override fun onStart(d: Disposable) {
                viewInterface.showLoadingDialog(R.string.loading)
            }

            override fun onSuccess(result: HttpResult<FaceSignData>) {
                viewInterface.hideLoadingDialog()
                // A non-200 answer shows statusText, and showStudentSignInfo is not called.
                if (result.status == 200) {
                    viewInterface.showStudentSignInfo(result.data)
                } else {
                    viewInterface.onTip(result.statusText)
                }
            }

            // The same failure gives the view both a tip with e.msg and an accessError call.
            override fun onError(e: ApiException) {
                viewInterface.hideLoadingDialog()
                viewInterface.onTip(e.msg)
                viewInterface.accessError(e)
            }
        }

        interActor.requestAllStudentSignInfo(teacherId, schoolId).getObservable(lifecycle).subscribe(observer)
    }

    override fun requestAlreadySigned() {
        // This is the current login id, with 0 as the default.
        val teacherId = getInt("login_id", 0)

        val observer = object : HttpRxObserver<HttpResult<List<SigninConfirmInfo>>>("${javaClass.simpleName}##SigninConfirmInfo") {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(result: HttpResult<List<SigninConfirmInfo>>) {
                viewInterface.signConfirm(result.data)
            }

            override fun onError(e: ApiException) {
                // On error the view still receives signConfirm, with an empty list, so the same
                // path runs as on success but with no entries. accessError follows.
                viewInterface.signConfirm(emptyList())
                viewInterface.accessError(e)
            }
        }

        // A new GrowthInterActor is created on each call. Unlike the other requests in this file,
        // getObservable is called here without the activity.
        GrowthInterActor().getSigninConfirmList(teacherId).getObservable().subscribe(observer)
    }
}
