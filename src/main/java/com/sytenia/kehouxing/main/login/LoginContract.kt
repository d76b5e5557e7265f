/*
 * Declares the login screen's view callbacks and the presenter actions, verification-code request
 * then login, that drive them.
 */
package com.sytenia.kehouxing.main.login

import com.sytenia.kehouxing.common.IBaseP
import com.sytenia.kehouxing.common.IBaseV

interface LoginContract {

    interface View :IBaseV{
        fun loginSuccess()

        fun requestVerifyCodeSuccess()

        fun onRequestError()


    }

    interface Presenter :IBaseP{

        fun login(mobile: String, verifyCode : String)
        fun requestVerifyCode(phone : String)
    }
}
