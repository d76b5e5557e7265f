/*
 * Serializable badge record. selected is @Transient, so Java serialization skips it and a
 * deserialized badge has it false.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class BadgeData(
        val badge_img_url : String,
        val badge_name :String,
        val badge_recipient: String,
        val badge_type: String,
        val status: String,
        val id: Int,
        @Transient var selected : Boolean = false) : Serializable{
        companion object {
                const val BADGE_PERSON = 1 // 徽章类型-个人
                const val BADGE_CLASS = 2 //徽章类型-班级
        }

}
