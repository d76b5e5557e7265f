/*
 * Pairs a camera view with a presenter that registers a photo as a student's face or uploads it
 * for a manual sign-in.
 */
package com.sytenia.kehouxing.sign.contract

import com.sytenia.kehouxing.common.IBaseP
import com.sytenia.kehouxing.common.IBaseV

interface CameraContract {

    interface View : IBaseV{
        fun handleFinish(code: Int = 0)
    }

    interface Presenter : IBaseP{
        fun addFaceInfo(path:String,studentId: Int)
        fun uploadAndSign(path:String,studentId: Int,classId:Int,address:String)
    }

}
