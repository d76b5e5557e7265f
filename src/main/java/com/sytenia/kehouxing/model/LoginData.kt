/*
 * Carries the login result, including authToken, as one immutable Serializable object.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class LoginData(
    val id: Int
    ,val schoolId:Int
    ,val loginName:String
    ,val teacherName:String
    ,val authToken:String
): Serializable
