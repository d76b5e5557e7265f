/*
 * Connects the login view to LoginInterActor. requestVerifyCode saves the returned session id and
 * login reads that id back, so a code request must succeed before login can send a matching
 * session. Both calls pass their observable through getObservable with the activity. They then
 * subscribe an HttpRxObserver tagged with the class name and action, which shows a loading dialog
 * on start and hides it on error or success. On login success the response's id, school, teacher
 * name, login name and token are saved before the view is told.
 */
package com.sytenia.kehouxing.main.login

import com.sytenia.kehouxing.App
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BasePresenter
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.extension.getString
import com.sytenia.kehouxing.extension.save
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.main.LoginActivity
import com.sytenia.kehouxing.model.LoginData
import com.sytenia.kehouxing.model.VerifyData

import io.reactivex.disposables.Disposable

class LoginPresenter(val viewInterface: LoginContract.View,
                     val lifecycle: LoginActivity)
    :BasePresenter<LoginContract.View,LoginActivity>(viewInterface, lifecycle)
    , LoginContract.Presenter{

    val interActor : LoginInterActor = LoginInterActor()


    override fun login(mobile: String, verifyCode : String) {

        // Reads the session id saved under this key by a successful requestVerifyCode and sends it
        // with the phone and code.
        val sessionId = getString("sessionId")
        interActor.login(mobile,verifyCode, sessionId)
                .getObservable(lifecycle)
                .subscribe(object :HttpRxObserver<HttpResult<LoginData>>(this@LoginPresenter.javaClass.simpleName+"##login"){
                    override fun onStart(d: Disposable) {
                        viewInterface.showLoadingDialog(R.string.logging)
                    }
                    // Login failure only hides the dialog and shows the message; onRequestError is
                    // called by the code request alone.
                    override fun onError(e: ApiException) {
                        viewInterface.hideLoadingDialog()
                        viewInterface.onTip(e.msg)
                    }
                    override fun onSuccess(result: HttpResult<LoginData>) {
                        viewInterface.hideLoadingDialog()
                        save("login_id", result.data?.id!!)
                        save("user_school_id", result.data?.schoolId!!)
                        save("user_teacher_name", result.data?.teacherName!!)
                        save("user_login_name", result.data?.loginName!!)
                        save("user_auth_token", result.data?.authToken!!)
                        // Login name and token are also set on App under the same keys passed to
                        // save above.
                        App.instance.setStringValueByKey("user_login_name", result.data?.loginName!!)
                        App.instance.setStringValueByKey("user_auth_token", result.data?.authToken!!)
                        viewInterface.loginSuccess()
                    }
                })
    }


    override fun requestVerifyCode(phone: String) {
        interActor.requestVerifyCode(phone)
                .getObservable(lifecycle)
                .subscribe(object : HttpRxObserver<HttpResult<VerifyData>>(this@LoginPresenter.javaClass.simpleName+"##requestVerifyCode"){
                    override fun onStart(d: Disposable) {
                        viewInterface.showLoadingDialog(R.string.loading)
                    }

                    // Tells the view the code request failed before hiding the dialog and showing
                    // the server message.
                    override fun onError(e: ApiException) {
                        viewInterface.onRequestError()
                        viewInterface.hideLoadingDialog()
                        viewInterface.onTip(e.msg)
                    }

                    override fun onSuccess(result: HttpResult<VerifyData>) {
                        viewInterface.hideLoadingDialog()
                        // This is the value login later reads with getString under the same key.
                        save("sessionId", result.data?.sessionId!!)
                        viewInterface.onTip(R.string.verify_send_success)
                        viewInterface.requestVerifyCodeSuccess()
                    }
                })
    }


}
