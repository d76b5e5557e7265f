/*
 * Serializable face search result whose fields are nullable and default to empty strings, except
 * sdPic, which is @Transient and defaults to null.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class FaceSearchResult(var code : String? = "",
                       var imgData : String? = "",
                       var studentId : String? = "",
                       var studentName : String? = "",
                       var studentPic : String? = "",
                       var signinPic : String? = "",
                       @Transient var sdPic : String? = null) : Serializable{

}
