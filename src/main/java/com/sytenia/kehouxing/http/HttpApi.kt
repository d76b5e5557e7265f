package com.sytenia.kehouxing.http

import com.sytenia.kehouxing.model.BadgeData
import com.sytenia.kehouxing.model.ClassData
import com.sytenia.kehouxing.model.ClassItem
import com.sytenia.kehouxing.model.FaceSearchResult
import com.sytenia.kehouxing.model.FaceSignData
import com.sytenia.kehouxing.model.InfoData
import com.sytenia.kehouxing.model.LoginData
import com.sytenia.kehouxing.model.OnlineParameterResult
import com.sytenia.kehouxing.model.PubSchoolItem
import com.sytenia.kehouxing.model.SchoolData
import com.sytenia.kehouxing.model.ServerTime
import com.sytenia.kehouxing.model.SignData
import com.sytenia.kehouxing.model.SignDetailData
import com.sytenia.kehouxing.model.SignHistory
import com.sytenia.kehouxing.model.SigninConfirmInfo
import com.sytenia.kehouxing.model.StudentInfo
import com.sytenia.kehouxing.model.VerifyData

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * 服务器接口，路径相对于 ServerInfo.apiUrl（.../platform-app/）
 */
interface HttpApi {

    /** 服务器时间 */
    @GET("getServerTime")
    fun getServerTime(): Observable<HttpResult<ServerTime>>

    /** 获取验证码 */
    @FormUrlEncoded
    @POST("getValidationCode")
    fun getValidationCode(@Field("phone") phone: String, @Field("type") type: String): Observable<HttpResult<VerifyData>>

    /** 教师登录 */
    @FormUrlEncoded
    @POST("loginTeacher")
    fun loginTeacher(@Field("mobile") mobile: String, @Field("code") code: String,
                     @Field("type") type: String, @Field("sessionId") sessionId: String): Observable<HttpResult<LoginData>>

    /** 在线参数 */
    @GET("getOnlineParameter")
    fun getOnlineParameter(): Observable<OnlineParameterResult>

    /** 教师信息 */
    @GET("getTeacherInformation")
    fun getTeacherInformation(@Query("schoolId") schoolId: Int, @Query("teacherId") teacherId: Int): Observable<HttpResult<InfoData>>

    /** 班级学生（按首字母分组） */
    @GET("getStudentLetterListByClassId")
    fun getStudentLetterListByClassId(@Query("classId") classId: Int): Observable<HttpResult<List<SignDetailData>>>

    /** 全校及各班签到人数 */
    @GET("getSchoolSignNum")
    fun getSchoolSignNum(@Query("schoolId") schoolId: Int): Observable<HttpResult<SignData>>

    /** 教师所在学校 */
    @GET("getTeacherSchool")
    fun getTeacherSchool(@Query("teacherId") teacherId: Int): Observable<HttpResult<MutableList<SchoolData>>>

    /** 一键签到（确认签到） */
    @FormUrlEncoded
    @POST("oneKeySigned")
    fun oneKeySigned(@Field("teacherId") teacherId: Int, @Field("studentIds") studentIds: String): Observable<HttpResult<Int>>

    /** 删除签到 */
    @FormUrlEncoded
    @POST("deleteSignin")
    fun deleteSignin(@Field("teacherId") teacherId: Int, @Field("studentId") studentId: Int): Observable<HttpResult<Int>>

    /** 班级签退 */
    @FormUrlEncoded
    @POST("signOut")
    fun signOut(@Field("classIds") classIds: String, @Field("teacherId") teacherId: Int): Observable<HttpResult<Int>>

    /** 学校班级 */
    @GET("getClassBySchool")
    fun getClassBySchool(@Query("schoolId") schoolId: Int): Observable<HttpResult<MutableList<ClassItem>>>

    /** 签到详情，signType：0未签到 1已签到 -1请假 */
    @GET("getSchoolSignDetail")
    fun getSchoolSignDetail(@Query("schoolId") schoolId: Int, @Query("signType") signType: Int,
                            @Query("classId") classId: Int?, @Query("pubSchoolId") pubSchoolId: Int?): Observable<HttpResult<MutableList<SignDetailData>>>

    /** 签到详情人数 */
    @GET("getSchoolSignDetailNum")
    fun getSchoolSignDetailNum(@Query("schoolId") schoolId: Int, @Query("classId") classId: Int?,
                               @Query("pubSchoolId") pubSchoolId: Int?): Observable<HttpResult<ClassData>>

    /** 学生人脸照片 */
    @GET("getFaceUsersPic")
    fun getFaceUsersPic(@Query("studentId") studentId: Int, @Query("schoolId") schoolId: Int): Observable<HttpResult<Array<String>>>

    /** 教师班级学生的签到情况 */
    @GET("requestSignInfoByClassId")
    fun requestSignInfoByClassId(@Query("teacherId") teacherId: Int, @Query("schoolId") schoolId: Int): Observable<HttpResult<FaceSignData>>

    /** 学生所在的公立学校 */
    @GET("getPubSchoolBySysSchoolId")
    fun getPubSchoolBySysSchoolId(@Query("schoolId") schoolId: Int): Observable<HttpResult<MutableList<PubSchoolItem>>>

    /** 手动签到 */
    @FormUrlEncoded
    @POST("manualSign")
    fun manualSign(@Field("classId") classId: Int, @Field("teacherId") teacherId: Int, @Field("studentId") studentId: Int,
                   @Field("address") address: String, @Field("signinPic") signinPic: String,
                   @Field("signinType") signinType: Int): Observable<HttpResult<Int>>

    /** 录入人脸 */
    @Multipart
    @POST("addFace")
    fun addFace(@Query("studentId") studentId: Int, @Query("schoolId") schoolId: Int,
                @Part parts: List<MultipartBody.Part>): Observable<HttpResult<Int>>

    /** 上传签到照片 */
    @Multipart
    @POST("uploadSignPic")
    fun uploadSignPic(@Part parts: List<MultipartBody.Part>): Observable<HttpResult<Array<String>>>

    /** 人脸识别签到 */
    @Multipart
    @POST("faceSearch")
    fun faceSearch(@Query("teacherId") teacherId: Int, @Query("schoolId") schoolId: Int,
                   @Part parts: List<MultipartBody.Part>): Observable<HttpResult<FaceSearchResult>>

    /** 学生签到历史 */
    @GET("getHistoryListByStudentId")
    fun getHistoryListByStudentId(@Query("studentId") studentId: Int, @Query("allowPage") allowPage: Boolean,
                                  @Query("pageSize") pageSize: Int, @Query("lastDate") lastDate: String): Observable<HttpResult<SignHistory>>

    /** 上传成长记录图片 */
    @Multipart
    @POST("uploadRecordImage")
    fun uploadRecordImage(@Query("badgeId") badgeId: Int, @Part images: List<MultipartBody.Part>): Observable<HttpResult<Array<String>>>

    /** 上传成长记录语音 */
    @Multipart
    @POST("uploadVoice")
    fun uploadVoice(@Part voice: MultipartBody.Part): Observable<HttpResult<String>>

    /** 教师班级内学生 */
    @GET("getStudentListByTeacherId")
    fun getStudentListByTeacherId(@Query("teacherId") teacherId: Int): Observable<HttpResult<List<StudentInfo>>>

    /** 签到待确认列表 */
    @GET("getSigninConfirmList")
    fun getSigninConfirmList(@Query("teacherId") teacherId: Int): Observable<HttpResult<List<SigninConfirmInfo>>>

    /** 徽章列表：不带parentId为徽章类别，带parentId为该类别下的徽章 */
    @GET("getBadgeList")
    fun getBadgeList(@Query("badgeType") badgeType: Int, @Query("parentId") parentId: Int?): Observable<HttpResult<List<BadgeData>>>

    /** 保存成长记录 */
    @FormUrlEncoded
    @POST("saveRecords")
    fun saveRecords(@Field("teacherId") teacherId: Int, @Field("teacherName") teacherName: String,
                    @Field("classOrStudent") classOrStudent: Int, @Field("recipientIds") recipientIds: String,
                    @Field("recipientNameStrs") recipientNameStrs: String, @Field("tagId") tagId: Int,
                    @Field("tagName") tagName: String, @Field("tagIntegral") tagIntegral: Int,
                    @Field("classIds") classIds: String, @Field("imageUrl") imageUrl: String,
                    @Field("voiceUrl") voiceUrl: String): Observable<HttpResult<String>>
}
