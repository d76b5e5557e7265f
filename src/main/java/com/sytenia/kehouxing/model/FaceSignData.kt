/*
 * Serializable grouping of face sign-in info into qingjia, signin and unsignin lists.
 */
package com.sytenia.kehouxing.model

import java.io.Serializable

class FaceSignData(val qingjia : List<FaceSignInfo>,
                   val signin : List<FaceSignInfo>,
                   val unsignin : List<FaceSignInfo>): Serializable{
}
