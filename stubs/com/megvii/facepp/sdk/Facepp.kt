// Stands in for the Megvii Face++ SDK's Facepp (com.megvii.facepp.sdk), which is not served. The Face++ licence
// check stays in force: nothing here can take a licence, so the model always needs one (auth type 1, never 2),
// init always answers an error, and detection finds no faces.
package com.megvii.facepp.sdk

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect

class Facepp {

    class FaceppConfig {
        var interval = 0
        var minFaceSize = 0
        var roi_left = 0
        var roi_top = 0
        var roi_right = 0
        var roi_bottom = 0
        var detectionMode = 0
        var rotation = 0
    }

    class Face {
        var pitch = 0f
        var yaw = 0f
        var roll = 0f
        var confidence = 0f
        var points: Array<PointF> = emptyArray()
        var rect = Rect()
        var feature: ByteArray? = null
    }

    var faceppConfig = FaceppConfig()

    /** Loads the model; answers null when ready, else an error. Without a licence it is never ready. */
    fun init(context: Context, model: ByteArray?, maxFaceCount: Int): String? = "MG_RETCODE_INVALID_LICENSE"

    fun detect(imageData: ByteArray?, width: Int, height: Int, imageMode: Int): Array<Face> = emptyArray()

    /**
     * These leave the face unchanged, where the SDK fills its points, pose and rectangle.
     */
    fun getLandmarkRaw(face: Face, pointNum: Int) {}

    fun get3DPose(face: Face) {}

    fun getRect(face: Face) {}

    companion object {
        /** 1: the model needs a licence taken online (2 would be a model that needs none). */
        fun getSDKAuthType(model: ByteArray?): Int = 1

        fun getApiName(): String = "MegviiFacepp"
    }
}
