/*
 * Contract for every MVP view: show or hide a loading dialog, show a tip by text or string
 * resource, and report API errors.
 */
package com.sytenia.kehouxing.common

import android.support.annotation.StringRes
import com.sytenia.kehouxing.http.ApiException

/***
 *@desc : MVP模式 View(BaseFragment/BaseActivity) 基类
 */
interface IBaseV {

    fun showLoadingDialog(@StringRes resId: Int)
    fun showLoadingDialog(msg: String)
    fun hideLoadingDialog()

    fun onTip(msg: String?)
    fun onTip(@StringRes resId : Int)

    /**
     * 网络或接口异常
     */
    fun accessError(error: ApiException)
}
