/*
 * Holds one student's name and picture path with sign records grouped as SignHistoryEntity
 * entries; every field starts null.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable
import java.util.ArrayList

/**
 * 签字信息
 */
class SignHistory : Serializable {
    var name: String? = null//学生姓名
    var pic: String? = null//头像地址
    var signHistoryList: ArrayList<SignHistoryEntity>? = null//签字数据集合

    override fun toString(): String {
        return "SignHistory{" +
                "name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                ", signHistoryList=" + signHistoryList +
                '}'
    }
}
