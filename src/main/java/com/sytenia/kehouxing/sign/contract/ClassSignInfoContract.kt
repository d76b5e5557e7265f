/*
 * Contract for a class sign-in summary screen, whose presenter loads sign-in counts and the list
 * of public schools and passes each result to its own view callback.
 */
package com.sytenia.kehouxing.sign.contract

import com.sytenia.kehouxing.common.IBaseP
import com.sytenia.kehouxing.common.IBaseV
import com.sytenia.kehouxing.model.ClassData
import com.sytenia.kehouxing.model.PubSchoolItem

interface ClassSignInfoContract{

    interface View : IBaseV{

        fun showNumDetail(data: ClassData)
        fun requestAllPubSchool(data: List<PubSchoolItem>)
    }

    interface Presenter : IBaseP{

        fun requestNumDetail(classId:Int? = null,pubSchoolId: Int? = null)
        fun requestPubSchool()
    }

}
