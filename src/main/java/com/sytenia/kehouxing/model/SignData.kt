/*
 * Pairs the per-class sign lists with the whole-school SchoolData summary; both fields start null
 * until assigned.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable
import java.util.ArrayList

/**
 * 签字数据类
 */
class SignData : Serializable {
    var classSign: ArrayList<ClassData>? = null//班级信息
    var schoolSign: SchoolData? = null//全校信息

    override fun toString(): String {
        return "SignData{" +
                "classSign=" + classSign +
                ", schoolSign=" + schoolSign +
                '}'
    }
}
