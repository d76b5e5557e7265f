// Stands in for Google's CameraView sample library (com.google.android.cameraview), which is not served: a view
// showing the back camera's preview (android.hardware.Camera) that hands taken pictures to its callbacks as JPEG bytes.
// A camera that cannot be opened leaves the view blank.
package com.google.android.cameraview

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import android.widget.FrameLayout

class CameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), SurfaceHolder.Callback {

    abstract class Callback {
        open fun onPictureTaken(cameraView: CameraView?, data: ByteArray?) {}
    }

    private val callbacks = mutableListOf<Callback>()
    private val surfaceView = SurfaceView(context)
    private var camera: Camera? = null
    private var surfaceReady = false

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surfaceView.holder.addCallback(this)
    }

    fun addCallback(callback: Callback) {
        callbacks.add(callback)
    }

    fun start() {
        if (camera != null) return
        try {
            val c = Camera.open() ?: return
            camera = c
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(0, info)
            val rotation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation * 90
            c.setDisplayOrientation((info.orientation - rotation + 360) % 360)
            if (surfaceReady) startPreview()
        } catch (e: Exception) {
            stop()
        }
    }

    fun stop() {
        camera?.let {
            it.stopPreview()
            it.release()
        }
        camera = null
    }

    fun takePicture() {
        // With no open camera nothing happens and no callback runs; the library's Camera1
        // implementation, which it uses below API 21, throws IllegalStateException instead.
        camera?.takePicture(null, null, Camera.PictureCallback { data, c ->
            callbacks.forEach { it.onPictureTaken(this, data) }
            c.startPreview()
        })
    }

    private fun startPreview() {
        camera?.let {
            it.setPreviewDisplay(surfaceView.holder)
            it.startPreview()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        try {
            startPreview()
        } catch (e: Exception) {
            stop()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        camera?.stopPreview()
    }
}
