/*
 * Drives the camera screen's two network flows through ClockInterActor, each bound to the activity
 * lifecycle by getObservable. addFaceInfo sends one photo file with the student id and the stored
 * school id. uploadAndSign chains two calls: it uploads the photo, then passes the first returned
 * string, with the teacher, student, class and address, to manualSign. Each outcome hides the
 * loading dialog and ends in handleFinish with a result code.
 */
package com.sytenia.kehouxing.sign.presenter

import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BasePresenter
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.sign.CameraActivity
import com.sytenia.kehouxing.sign.ClockInterActor
import com.sytenia.kehouxing.sign.contract.CameraContract

import io.reactivex.disposables.Disposable

import java.io.File

class CameraPresenter(val viewInterface: CameraContract.View, val lifecycle: CameraActivity)
    : BasePresenter<CameraContract.View,CameraActivity>(viewInterface,lifecycle), CameraContract.Presenter{

    /**
     * Each presenter creates its own ClockInterActor, so no interactor state is shared with other
     * screens.
     */
    val interActor: ClockInterActor = ClockInterActor()


    override fun addFaceInfo(path: String, studentId: Int) {
        // Read through getInt under the key user_school_id; when no value is found, 0 is used and
        // sent as it is.
        val schoolId = getInt("user_school_id",0)
        val observer = object : HttpRxObserver<HttpResult<Int>>(javaClass.simpleName+"##addFaceInfo"){

            override fun onStart(d: Disposable) {
                viewInterface.showLoadingDialog(R.string.loading)
            }

            // On an error the dialog is closed and the screen finishes with the default code 0
            // before the error is handed to accessError.
            override fun onError(e: ApiException) {

                viewInterface.hideLoadingDialog()
                viewInterface.handleFinish()
                viewInterface.accessError(e)
            }

            override fun onSuccess(result: HttpResult<Int>) {
                viewInterface.hideLoadingDialog()
                // Only status 200 counts as success and finishes with code 1; any other status
                // shows the server's statusText and finishes with code 0.
                if(result.status == 200){
                    viewInterface.handleFinish(1)
                }else{
                    viewInterface.onTip(result.statusText)
                    viewInterface.handleFinish()
                }
            }
        }

        // The single path is wrapped in a one-element file list; the file is not checked for
        // existence here.
        interActor.addFace(studentId,schoolId, listOf(File(path)))
                .getObservable(lifecycle).subscribe(observer)
    }

    override fun uploadAndSign(path: String, studentId: Int, classId: Int, address: String) {
        // Teacher id comes from getInt under login_id and falls back to 0.
        val teacherId = getInt("login_id",0)

        // Second-stage observer: it is subscribed only from uploadObs once the picture upload
        // returns status 200.
        val signObs = object : HttpRxObserver<HttpResult<Int>>(javaClass.simpleName+"##addFaceInfo"){

            override fun onStart(d: Disposable) {
                viewInterface.showLoadingDialog(R.string.loading)
            }

            override fun onError(e: ApiException) {

                viewInterface.hideLoadingDialog()
                viewInterface.handleFinish()
                viewInterface.accessError(e)
            }

            override fun onSuccess(result: HttpResult<Int>) {
                viewInterface.hideLoadingDialog()
                // Status 200 shows statusText after a fixed prefix and finishes with code 0; any
                // other status shows statusText and finishes with code 1.
                if(result.status == 200){
                    viewInterface.onTip("手动签到:${result.statusText}")
                    viewInterface.handleFinish()
                }else{
                    viewInterface.onTip(result.statusText)
                    viewInterface.handleFinish(1)
                }
            }
        }

        // First-stage observer for the picture upload, whose data is an array of strings.
        val uploadObs = object : HttpRxObserver<HttpResult<Array<String>>>(javaClass.simpleName+"##uploadSignPic"){

            override fun onStart(d: Disposable) {
                viewInterface.showLoadingDialog(R.string.loading)
            }

            override fun onError(e: ApiException) {

                viewInterface.hideLoadingDialog()
                viewInterface.handleFinish()
                viewInterface.accessError(e)
            }

            override fun onSuccess(result: HttpResult<Array<String>>) {
                // On 200 the dialog is left open because the chained call's onStart shows it again
                // and signObs hides it when the sign-in completes.
                if(result.status == 200){
                    // Expects at least one element: only data[0] is sent to manualSign, and an
                    // empty array would throw an index exception here.
                    interActor.manualSign(teacherId,studentId,address,result.data[0],classId)
                            .getObservable(lifecycle).subscribe(signObs)
                }else{
                    // A failed upload never starts manualSign, so the dialog must be hidden and
                    // the screen finished here.
                    viewInterface.hideLoadingDialog()
                    viewInterface.onTip(result.statusText)
                    viewInterface.handleFinish()
                }
            }
        }

        // Only the upload starts here; manualSign runs later, from uploadObs.
        interActor.uploadSignPic(listOf(File(path))).getObservable(lifecycle).subscribe(uploadObs)
    }

}
