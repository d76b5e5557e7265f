/*
 * Contract for a sign-in detail screen: the presenter fetches records by class, sign type and an
 * optional public school, and the view shows them or handles the failure.
 */
package com.sytenia.kehouxing.sign.contract

import com.sytenia.kehouxing.common.IBaseP
import com.sytenia.kehouxing.common.IBaseV
import com.sytenia.kehouxing.model.SignDetailData

interface ClassSignDetailContract{

    interface View : IBaseV{
        fun requestError()
        fun showDetail(data:List<SignDetailData>)
    }

    interface Presenter : IBaseP{
        fun requestSignDetailByNet(classId:Int?,signType:Int,pubSchoolId: Int? = null)
    }

}
