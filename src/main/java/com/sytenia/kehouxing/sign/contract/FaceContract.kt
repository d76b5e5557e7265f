/*
 * Contract for face sign-in: the presenter loads students' sign status and already-signed
 * confirmations, registers face photos and searches a captured photo. The view gets a match, a
 * miss or an already-signed result, each with the photo path so it can match the reply to its
 * image.
 */
package com.sytenia.kehouxing.sign.contract

import com.sytenia.kehouxing.common.IBaseP
import com.sytenia.kehouxing.common.IBaseV
import com.sytenia.kehouxing.model.FaceSearchResult
import com.sytenia.kehouxing.model.FaceSignData
import com.sytenia.kehouxing.model.SigninConfirmInfo

interface FaceContract{

    interface View : IBaseV{
        fun showStudentSignInfo(data: FaceSignData)
        fun searchSuccess(result: FaceSearchResult,path:String)
        fun searchFail(path: String)
        fun searchSigned(result:String,path: String)
        fun signConfirm(data:List<SigninConfirmInfo>)
    }

    interface Presenter : IBaseP{

        fun requestAllStudentSignInfo()
        fun requestAlreadySigned()
        fun addFaceInfo(path:String,studentId: Int)
        fun searchFace(path: String,signAddress: String)
    }

}
