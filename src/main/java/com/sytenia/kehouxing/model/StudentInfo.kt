/*
 * Serializable student entry with an isSelected flag that can change.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

/**
 * isSelected is transient, so Java serialization drops it and it reads back as false.
 */
class StudentInfo(
    val classId: Int,
    val studentId: Int,
    val studentInitials: String,
    val studentName: String,
    val student_pic: String,
    @Transient
    var isSelected: Boolean = false
) : Serializable
