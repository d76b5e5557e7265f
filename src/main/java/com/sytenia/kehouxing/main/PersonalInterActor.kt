/*
 * Builds the HttpApi service from the shared Http instance on each call and returns its Observable
 * as is, leaving subscription and error handling to callers such as PersonalFragment.
 */
package com.sytenia.kehouxing.main

import com.sytenia.kehouxing.http.Http
import com.sytenia.kehouxing.http.HttpApi
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.model.InfoData
import com.sytenia.kehouxing.model.SignDetailData

import io.reactivex.Observable

class PersonalInterActor {

    fun getTeacherInformation(schoolId: Int, teacherId : Int): Observable<HttpResult<InfoData>> {
        return Http.getInstance().create(HttpApi::class.java).getTeacherInformation(schoolId, teacherId)
    }

    fun getStudentLetterListByClassId(classId : Int): Observable<HttpResult<List<SignDetailData>>> {
        return Http.getInstance().create(HttpApi::class.java).getStudentLetterListByClassId(classId)
    }

}
