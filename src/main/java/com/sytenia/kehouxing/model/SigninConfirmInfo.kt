/*
 * Serializable sign-in confirmation entry whose fields are fixed at construction, except the
 * isDeny flag.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

/**
 * isDeny is transient, so Java serialization skips it and a deserialized copy has it false.
 */
class SigninConfirmInfo(
    val appStudentId: Int,
    val appTeacherId: Int,
    val signinType: Int,
    val sysClassId: Int,
    val confirm: String,
    val id: String,
    val leaveType: String,
    val signinAdd: String,
    val signinComment: String,
    val signinDatetime: String,
    val signinPic: String,
    val signinTime: String,
    val studentName: String,
    val studentPic: String,
    @Transient
    var isDeny: Boolean = false
) : Serializable
