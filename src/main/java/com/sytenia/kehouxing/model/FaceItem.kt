/*
 * Serializable face entry: an optional picture string, an int type and a resource id, plus a
 * field-listing toString.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class FaceItem(var facePic : String?,
               var faceType :Int,
               var resId : Int) : Serializable{

    override fun toString(): String {
        return "FaceItem{" +
                "facePic='" + facePic + '\'' +
                ", faceType=" + faceType +
                ", resId=" + resId +
                '}'
    }
}
