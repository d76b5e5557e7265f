/*
 * Holds a teacher's profile as mutable fields with defaults, so it can be filled in after
 * construction and passed whole as one Serializable object.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable
import java.util.ArrayList

/**
 * 教师信息
 */
class InfoData : Serializable {
    /** 用户id **/
    var id: Int = 0
    /** 班级信息 **/
    var classData: ArrayList<ClassItem>? = null
    /** 头像地址 **/
    var headPic: String? = null
    /** 教龄 **/
    var seniority: Int = 0
    /** 教师名称 **/
    var teacherName: String? = null
    //累计创收
    var totalProfit: String? = "0.00"





    /**
     * totalProfit is not part of this text, and classData prints through each ClassItem's own
     * toString.
     */
    override fun toString(): String {
        return "InfoData{" +
                "id=" + id +
                ", classData=" + classData +
                ", headPic='" + headPic + '\'' +
                ", seniority=" + seniority +
                ", teacherName='" + teacherName + '\'' +
                '}'
    }
}
