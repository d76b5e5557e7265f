package com.sytenia.kehouxing.model

import java.io.Serializable

/**
 * 全校家长请假概览
 */
class SchoolData(
    val id: Int
    ,val schoolName:String
    ,val currentDate: String
    ,val leaveStuNum: Int
    ,val noSiginStuNum: Int
    ,val siginStuNum: Int
    ,val stuNum: Int
): Serializable
