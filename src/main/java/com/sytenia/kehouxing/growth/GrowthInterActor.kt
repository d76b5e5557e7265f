/*
 * Builds the network calls behind growth records: image and voice uploads, student and sign-in
 * confirmation lists, badge lists and saving a record. Each method gets an HttpApi from
 * Http.getInstance().create and returns its Observable without subscribing, so the request runs
 * only when the caller subscribes. The upload methods first wrap each File in a multipart part.
 */
package com.sytenia.kehouxing.growth

import com.sytenia.kehouxing.http.Http
import com.sytenia.kehouxing.http.HttpApi
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.model.BadgeData
import com.sytenia.kehouxing.model.SigninConfirmInfo
import com.sytenia.kehouxing.model.StudentInfo

import io.reactivex.Observable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Holds no state. Every method creates its own HttpApi instance.
 */
class GrowthInterActor {
    /**
     * 上传记录中拍摄的图片
     *
     * @param badgeId 通行证id
     * @param files 图片文件资源
     */
    fun uploadRecordImage(badgeId: Int, files: List<File>): Observable<HttpResult<Array<String>>> {
        // Parts are added in the same order as files.
        val imageList: MutableList<MultipartBody.Part> = ArrayList()

        val api = Http.getInstance().create(HttpApi::class.java)

        // Part names follow the list index, so two files become image0 and image1. An empty list
        // sends no image parts.
        for ((index, file) in files.withIndex()) {
            // Every part gets the multipart/form-data media type, whatever the image format, and
            // keeps the file's own name.
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val body = MultipartBody.Part.createFormData("image$index", file.name, requestFile)
            imageList.add(body)
        }
        return api.uploadRecordImage(badgeId, imageList)
    }

    /**
     * 上传记录中录制的声音
     */
    fun uploadVoice(file: File): Observable<HttpResult<String>> {
        val api = Http.getInstance().create(HttpApi::class.java)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The recording is sent as a single part named "voice".
        val body = MultipartBody.Part.createFormData("voice", file.name, requestFile)
        return api.uploadVoice(body)
    }

    /**
     * 老师查看班级内学生接口
     */
    fun getStudentListByTeacherId(teacherId: Int): Observable<HttpResult<List<StudentInfo>>> {
        val api = Http.getInstance().create(HttpApi::class.java)
        return api.getStudentListByTeacherId(teacherId)
    }

    /**
     * 签到待确认列表接口
     */
    fun getSigninConfirmList(teacherId: Int): Observable<HttpResult<List<SigninConfirmInfo>>> {
        val api = Http.getInstance().create(HttpApi::class.java)
        return api.getSigninConfirmList(teacherId)
    }

    /**
     * 查看通行证列表
     */
    fun getBadgeList(badgeType: Int, parentId: Int? = null): Observable<HttpResult<List<BadgeData>>> {
        // When parentId is omitted, null is passed on to getBadgeList.
        val api = Http.getInstance().create(HttpApi::class.java)
        return api.getBadgeList(badgeType, parentId)
    }

    /**
     * 保存记录
     */
    fun saveRecords(teacherId: Int, teacherName: String, classOrStudent: Int, recipientIds: String, recipientNameStrs: String, tagId: Int,
                    tagName: String, tagIntegral: Int, classIds: String, imageUrl: String, voiceUrl: String): Observable<HttpResult<String>> {
        // All eleven arguments are forwarded unchanged in parameter order. Any formatting of
        // recipientIds, recipientNameStrs or classIds must be done by the caller.
        val api = Http.getInstance().create(HttpApi::class.java)
        return api.saveRecords(teacherId, teacherName, classOrStudent, recipientIds, recipientNameStrs, tagId, tagName, tagIntegral, classIds, imageUrl, voiceUrl)
    }
}
