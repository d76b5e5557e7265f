/*
 * Groups SignHistoryItem records under one dateGroup string; both fields stay null until assigned.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable
import java.util.ArrayList

/**
 * 签字信息内部类_集合形式
 */
class SignHistoryEntity : Serializable {
    var dateGroup: String? = null//日期
    var signList: ArrayList<SignHistoryItem>? = null//签字数据集合

    /**
     * signList prints through each item's own toString.
     */
    override fun toString(): String {
        return "SignHistoryEntity{" +
                "dateGroup='" + dateGroup + '\'' +
                ", signList=" + signList +
                '}'
    }
}
