/*
 * Mutable, Java-serializable record of one sign-in history entry: the numeric fields start at 0,
 * most text fields start at null, and toString renders every field in one line.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class SignHistoryItem : Serializable {
    /**
     * This is the only field with a non-null default, so a record that is never given a label
     * still shows this text.
     */
    var signStr: String? = "签到"
    var classId = 0
    var id = 0
    var teacherId = 0
    var autoPic = 0
    var signType = 0
    var studentId = 0
    var md: String? = null
    var signAdd: String? = null
    var signComment: String? = null
    var signPic: String? = null
    var leaveType: String? = null
    var classType: String? = null
    var signin_datetime: String? = null
    var ymd: String? = null
    var dateGroup: String? = null
    var confirm: String? = null


    /**
     * Joins all seventeen fields and wraps each text field in single quotes; a null text field
     * prints as the word null inside the quotes, e.g. md='null'.
     */
    override fun toString(): String {
        return "SignHistoryItem{" +
                "classId=" + classId +
                ", id=" + id +
                ", md='" + md + '\'' +
                ", signAdd='" + signAdd + '\'' +
                ", signComment='" + signComment + '\'' +
                ", signPic='" + signPic + '\'' +
                ", signStr='" + signStr + '\'' +
                ", autoPic=" + autoPic +
                ", leaveType='" + leaveType + '\'' +
                ", classType='" + classType + '\'' +
                ", signType=" + signType +
                ", signin_datetime='" + signin_datetime + '\'' +
                ", studentId=" + studentId +
                ", teacherId=" + teacherId +
                ", ymd='" + ymd + '\'' +
                ", dateGroup='" + dateGroup + '\'' +
                ", confirm='" + confirm + '\'' +
                '}'
    }
}
