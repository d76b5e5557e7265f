/*
 * Wraps the sign-in backend calls for schools, classes, students and face photos, each method
 * asking the Http singleton for an HttpApi instance and returning that API's Observable without
 * subscribing to it. Callers therefore decide threading and subscription and handle the HttpResult
 * wrapper themselves. Beyond plain delegation, a few methods reshape arguments: zero ids become
 * null filters, files become numbered multipart parts, and one call reorders its arguments and
 * adds a fixed value. No state is kept between calls, since each method builds its own service
 * instance.
 */
package com.sytenia.kehouxing.sign

import com.sytenia.kehouxing.http.Http
import com.sytenia.kehouxing.http.HttpApi
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.model.ClassData
import com.sytenia.kehouxing.model.ClassItem
import com.sytenia.kehouxing.model.FaceSearchResult
import com.sytenia.kehouxing.model.FaceSignData
import com.sytenia.kehouxing.model.PubSchoolItem
import com.sytenia.kehouxing.model.SchoolData
import com.sytenia.kehouxing.model.SignData
import com.sytenia.kehouxing.model.SignDetailData
import com.sytenia.kehouxing.model.SignHistory

import io.reactivex.Observable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Holds no fields, so one instance can serve any number of calls and a new instance can be made
 * per use, as FaceEditActivity does.
 */
class ClockInterActor {
    fun getSchoolSignNum(schoolId: Int): Observable<HttpResult<SignData>> {
        val httpService = Http.getInstance().create(HttpApi::class.java)
        return httpService.getSchoolSignNum(schoolId)
    }

    fun getTeacherSchool(teacherId: Int): Observable<HttpResult<MutableList<SchoolData>>> {
        val httpService = Http.getInstance().create(HttpApi::class.java)
        return httpService.getTeacherSchool(teacherId)
    }

    /**
     * studentIds is a single String passed through unchanged; any joining of several ids must be
     * done by the caller.
     */
    fun oneKeySigned(teacherId: Int, studentIds: String): Observable<HttpResult<Int>> {
        val httpService = Http.getInstance().create(HttpApi::class.java)
        return httpService.oneKeySigned(teacherId, studentIds)
    }

    fun deleteSignin(teacherId: Int, studentId: Int): Observable<HttpResult<Int>> {
        val httpService = Http.getInstance().create(HttpApi::class.java)
        return httpService.deleteSignin(teacherId, studentId)
    }

    fun signOut(classIds: String, teacherId: Int): Observable<HttpResult<Int>> {
        val httpService = Http.getInstance().create(HttpApi::class.java)
        return httpService.signOut(classIds, teacherId)
    }

    fun getClassBySchool(schoolId: Int): Observable<HttpResult<MutableList<ClassItem>>> {
        val httpService = Http.getInstance().create(HttpApi::class.java)
        return httpService.getClassBySchool(schoolId)
    }

    /**
     * classId and pubSchoolId default to null, so callers may leave either filter out entirely.
     */
    fun getSchoolSignDetail(schoolId: Int, signType: Int, classId: Int? = null,
                            pubSchoolId: Int? = null): Observable<HttpResult<MutableList<SignDetailData>>> {

        // an id of 0 means "no filter" and is sent as null
        val tempPubSchoolId = if (pubSchoolId != null && pubSchoolId == 0) null else pubSchoolId
        // Example: classId = 0 and pubSchoolId = 7 reach the API as null and 7; a null argument
        // stays null.
        val tempClassId = if (classId != null && classId == 0) null else classId
        val httpService = Http.getInstance().create(HttpApi::class.java)
        return httpService.getSchoolSignDetail(schoolId, signType, tempClassId, tempPubSchoolId)
    }

    fun getSchoolSignDetailNum(schoolId: Int, classId: Int? = null,
                               pubSchoolId: Int? = null): Observable<HttpResult<ClassData>> {

        // Only classId is mapped from 0 to null here; pubSchoolId reaches the API exactly as
        // given, so 0 is sent as 0.
        val tempClassId = if (classId != null && classId == 0) null else classId
        val httpService = Http.getInstance().create(HttpApi::class.java)
        return httpService.getSchoolSignDetailNum(schoolId, tempClassId, pubSchoolId)
    }

    fun getFaceUsersPic(studentId: Int, schoolId: Int): Observable<HttpResult<Array<String>>> {
        val httpService = Http.getInstance().create(HttpApi::class.java)
        return httpService.getFaceUsersPic(studentId, schoolId)
    }

    fun requestAllStudentSignInfo(teacherId: Int, schoolId: Int): Observable<HttpResult<FaceSignData>> {
        val httpService = Http.getInstance().create(HttpApi::class.java)
        // Delegates to the API method named requestSignInfoByClassId, passing teacherId and
        // schoolId in that order.
        return httpService.requestSignInfoByClassId(teacherId, schoolId)
    }

    fun getPubSchoolBySysSchoolId(schoolId: Int): Observable<HttpResult<MutableList<PubSchoolItem>>> {
        val httpService = Http.getInstance().create(HttpApi::class.java)
        return httpService.getPubSchoolBySysSchoolId(schoolId)
    }

    fun manualSign(teacherId: Int, studentId: Int, address: String,
                   signinPic: String, classId: Int): Observable<HttpResult<Int>> {
        val httpService = Http.getInstance().create(HttpApi::class.java)
        // classId moves to the first position in the API call, and a fixed 1 is appended as the
        // last argument.
        return httpService.manualSign(classId, teacherId, studentId,
                address, signinPic, 1)
    }

    fun addFace(studentId: Int, schoolId: Int, files: List<File>):
            Observable<HttpResult<Int>> {
        val requestBodyList = mutableListOf<MultipartBody.Part>()
        val httpService = Http.getInstance().create(HttpApi::class.java)
        // Each file becomes a part named by its position, so three files give image0, image1 and
        // image2, each carrying its own file name; an empty list sends no image parts.
        files.forEachIndexed { index, file ->
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val body = MultipartBody.Part.createFormData("image$index", file.name, requestFile)
            requestBodyList.add(body)
        }

        return httpService.addFace(studentId, schoolId, requestBodyList)
    }

    fun uploadSignPic(files: List<File>):
            Observable<HttpResult<Array<String>>> {
        val requestBodyList = mutableListOf<MultipartBody.Part>()
        val httpService = Http.getInstance().create(HttpApi::class.java)
        // Builds the parts the same way as addFace, image0 upward, but sends them without any
        // student or school id.
        files.forEachIndexed { index, file ->
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val body = MultipartBody.Part.createFormData("image$index", file.name, requestFile)
            requestBodyList.add(body)
        }

        return httpService.uploadSignPic(requestBodyList)
    }

    fun faceSearch(teacherId: Int, schoolId: Int, signAddress: String, files: List<File>):
            Observable<HttpResult<FaceSearchResult>> {
        val requestBodyList = mutableListOf<MultipartBody.Part>()
        val httpService = Http.getInstance().create(HttpApi::class.java)
        files.forEachIndexed { index, file ->
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val body = MultipartBody.Part.createFormData("image$index", file.name, requestFile)
            requestBodyList.add(body)
        }

        // The address is appended as a plain form field after all image parts, so it is sent even
        // when files is empty.
        val addrBody = MultipartBody.Part.createFormData("signAddress", signAddress)
        requestBodyList.add(addrBody)
        return httpService.faceSearch(teacherId, schoolId, requestBodyList)
    }

    /**
     * pageSize defaults to 3 but comes before lastDate, so a caller that skips it must pass
     * lastDate by name.
     */
    fun getHistoryListByStudentId(studentId: Int, allowPage: Boolean, pageSize: Int = 3,
                                  lastDate: String): Observable<HttpResult<SignHistory>> {
        val httpService = Http.getInstance().create(HttpApi::class.java)
        return httpService.getHistoryListByStudentId(studentId, allowPage, pageSize, lastDate)
    }
}
