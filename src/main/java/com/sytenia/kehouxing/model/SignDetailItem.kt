/*
 * Represents one student's sign entry and orders entries by a pinyin key built from the student
 * name. Assigning studentName copies the name into pinyin, whose setter converts it with
 * PinYinUtil.toPinyin, so the key follows later renames. compareTo compares keys ignoring case and
 * falls back to the raw name wherever a key is empty.
 */
package com.sytenia.kehouxing.model

import android.text.TextUtils
import com.sytenia.kehouxing.tools.PinYinUtil
import java.io.Serializable

/**
 * 家长请假详情ITEM
 */
class SignDetailItem(
    var classId: Int = 0
    , var className: String
    , var faceStatus: Int = 0
    , var parentsPhone: String
    , var studentId: Int = 0
    , studentName: String
) : Comparable<SignDetailItem>, Serializable {
    /**
     * The constructor's name fills the backing field directly, so the setter does not run and
     * pinyin stays null until studentName is assigned again.
     */
    var studentName: String = studentName
        set(name) {
            field = name
            pinyin = field
        }
    var studentPic: String? = null
    var signinComment: String? = null
    var signinDateTime: String? = null
    var leaveType: String? = null
    var pinyin: String? = null
        set(pinyin) {
            field = pinyin?.let { PinYinUtil.toPinyin(it) }
        }

    override fun compareTo(other: SignDetailItem): Int {
        return if (TextUtils.isEmpty(pinyin)) {
            // With ignoreCase true, names or keys such as Li and li compare as equal and return 0.
            studentName.compareTo(
                if (TextUtils.isEmpty(other.pinyin))
                    other.studentName
                else
                    other.pinyin!!, true
            )
        } else {
            pinyin!!.compareTo(
                if (TextUtils.isEmpty(other.pinyin))
                    other.studentName
                else
                    other.pinyin!!, true
            )
        }
    }

    override fun toString(): String {
        return "SignDetailItem{" +
                "classId=" + classId +
                ", className='" + className + '\'' +
                ", faceStatus=" + faceStatus +
                ", parentsPhone='" + parentsPhone + '\'' +
                ", studentId=" + studentId +
                ", studentName='" + studentName + '\'' +
                ", studentPic='" + studentPic + '\'' +
                ", signinComment='" + signinComment + '\'' +
                ", signinDateTime='" + signinDateTime + '\'' +
                ", leaveType='" + leaveType + '\'' +
                ", pinyin='" + pinyin + '\'' +
                '}'
    }


}
