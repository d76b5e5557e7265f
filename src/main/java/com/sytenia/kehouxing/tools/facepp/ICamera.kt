/*
 * Wraps one legacy Camera for face detection. openCamera takes the first camera with the wanted
 * facing, sets the supported preview size nearest the request, and stores that size and the
 * rotation angle. startPreview then feeds a SurfaceTexture, and actionDetect installs the
 * per-frame callback. The frame converters read the stored size and Angle, so their images are
 * right only after a successful openCamera. closeCamera clears the callback before it stops and
 * releases the camera.
 */
package com.sytenia.kehouxing.tools.facepp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.graphics.YuvImage
import android.hardware.Camera
import java.io.ByteArrayOutputStream

/**
 * 识别用相机：打开、预览到 SurfaceTexture、逐帧回调，以及把 NV21 帧转成图片
 */
class ICamera {

    var mCamera: Camera? = null
    var cameraWidth = 0
    var cameraHeight = 0
    /** 帧转正需要顺时针旋转的角度 */
    var Angle = 0

    /**
     * resolutionMap 可给出想要的预览尺寸（"width"/"height"），没有时取最接近 640x480 的尺寸。打开失败返回 null
     */
    fun openCamera(isBackCamera: Boolean, activity: Activity, resolutionMap: Map<String, Int>?): Camera? {
        try {
            val facing = if (isBackCamera) Camera.CameraInfo.CAMERA_FACING_BACK else Camera.CameraInfo.CAMERA_FACING_FRONT
            val info = Camera.CameraInfo()
            // The search stops at the first match, so info still holds that camera's data when
            // orientation is read below.
            val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
                Camera.getCameraInfo(it, info)
                info.facing == facing
            } ?: return null
            val camera = Camera.open(id)
            val params = camera.parameters
            val width = resolutionMap?.get("width") ?: 640
            val height = resolutionMap?.get("height") ?: 480
            // Closest by summed width and height difference: for 640x480, 640x360 scores 120 and
            // 800x600 scores 280. An empty list throws, and the catch turns that into null.
            val size = params.supportedPreviewSizes.minByOrNull { Math.abs(it.width - width) + Math.abs(it.height - height) }!!
            params.setPreviewSize(size.width, size.height)
            camera.parameters = params
            cameraWidth = size.width
            cameraHeight = size.height
            val rotation = activity.windowManager.defaultDisplay.rotation * 90
            // Display rotation 0..3 times 90 gives degrees. A back camera at 90 on an upright
            // screen gives (90-0+360)%360 = 90; a front camera at 270 with the screen at 90 gives
            // (270+90)%360 = 0.
            Angle = if (isBackCamera) (info.orientation - rotation + 360) % 360 else (info.orientation + rotation) % 360
            mCamera = camera
            return camera
        } catch (e: Exception) {
            closeCamera()
            return null
        }
    }

    fun closeCamera() {
        mCamera?.let {
            it.setPreviewCallback(null)
            it.stopPreview()
            it.release()
        }
        mCamera = null
    }

    fun startPreview(surfaceTexture: SurfaceTexture) {
        mCamera?.let {
            it.setPreviewTexture(surfaceTexture)
            it.startPreview()
        }
    }

    fun actionDetect(callback: Camera.PreviewCallback) {
        mCamera?.setPreviewCallback(callback)
    }

    /** 整帧图片，已转正；isFrontCamera 时左右镜像 */
    fun getBitMap(data: ByteArray, camera: Camera?, isFrontCamera: Boolean): Bitmap {
        return toBitmap(data, Rect(0, 0, cameraWidth, cameraHeight), isFrontCamera)!!
    }

    /** 帧中 rect 区域（帧坐标）的图片，已转正；区域不在帧内时返回 null */
    fun getBitMapWithRect(data: ByteArray, camera: Camera?, isFrontCamera: Boolean, rect: Rect): Bitmap? {
        // Copied because intersect clips in place; on a 640x480 frame, (-20,10,100,120) becomes
        // (0,10,100,120).
        val crop = Rect(rect)
        if (!crop.intersect(0, 0, cameraWidth, cameraHeight)) return null
        return toBitmap(data, crop, isFrontCamera)
    }

    private fun toBitmap(data: ByteArray, rect: Rect, mirror: Boolean): Bitmap? {
        val out = ByteArrayOutputStream()
        YuvImage(data, ImageFormat.NV21, cameraWidth, cameraHeight, null).compressToJpeg(rect, 90, out)
        val jpeg = out.toByteArray()
        val bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size) ?: return null
        val matrix = Matrix()
        matrix.postRotate(Angle.toFloat())
        // Applied after the rotation, so the flip is left-right in the upright image.
        if (mirror) matrix.postScale(-1f, 1f)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
