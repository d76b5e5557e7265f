/*
 * Contract for a student's sign-in history, requested from a last date with optional paging; the
 * view receives the data with its isReload flag, or is told the request failed.
 */
package com.sytenia.kehouxing.sign.contract

import com.sytenia.kehouxing.common.IBaseP
import com.sytenia.kehouxing.common.IBaseV
import com.sytenia.kehouxing.model.SignHistory

interface SignHistoryContract{

    interface View : IBaseV{
        fun showSignHistory(data:SignHistory,isReload:Boolean)
        fun requestFailed()
    }

    interface Presenter : IBaseP{
        fun requestHistory(studentId: Int,lastDate:String,allowPage: Boolean = false,isReload: Boolean = false)
    }

}
