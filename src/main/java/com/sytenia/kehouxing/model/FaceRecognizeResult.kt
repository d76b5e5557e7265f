/*
 * Serializable face recognition result: student id, name, picture, a code and optional image data.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class FaceRecognizeResult(val stuedntId : Int,
                          val studentName : String,
                          val studentPic : String,
                          val code : String,
                          val imgData : String?) : Serializable{
}
