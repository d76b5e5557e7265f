/*
 * Contract for the clock-in screen: the presenter loads school info by teacher, school and
 * per-class sign-in status, and signs classes out; the view renders each result or shows a
 * no-class state.
 */
package com.sytenia.kehouxing.sign.contract

import com.sytenia.kehouxing.common.IBaseP
import com.sytenia.kehouxing.common.IBaseV
import com.sytenia.kehouxing.model.ClassData
import com.sytenia.kehouxing.model.SchoolData

interface ClockContract {

    interface View : IBaseV {
        fun requestHttp()
        fun signOutSuccess()
        fun showSignInfo(schoolSign: SchoolData)
        fun showClassSign(classSign: ArrayList<ClassData>)
        fun showNoClass()
        fun showSchoolInfo(data: SchoolData)
    }

    interface Presenter : IBaseP {

        fun requestSignInfoBySchool(schoolId: Int)
        fun signOut(classIds: String)
        fun requestSchoolInfoByTeacher()

    }

}
