/*
 * Groups sign detail items under one initial letter; letter starts as an empty string and the list
 * starts empty, never null.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

/**
 * 家长请假详情类
 */
class SignDetailData : Serializable {
    var letter: String = ""//拼音首字母
    var studentList: List<SignDetailItem> = emptyList()//签字列表

    override fun toString(): String {
        return "SignDetailData{" +
                "letter='" + letter + '\'' +
                ", studentList=" + studentList +
                '}'
    }
}
