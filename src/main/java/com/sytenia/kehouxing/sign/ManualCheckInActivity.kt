/*
 * Hosts a live camera preview for a check-in screen, starting the camera in onResume and stopping
 * it in onPause and registering a picture callback in initListener.
 */
package com.sytenia.kehouxing.sign

import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseActivity
import com.google.android.cameraview.CameraView

class ManualCheckInActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.aty_manual_check_in
    }

    override fun initView() {
        super.initView()
    }

    override fun initListener() {
        super.initListener()
        findViewById<CameraView>(R.id.mCameraView).addCallback(mCallback)
    }

    override fun onResume() {
        super.onResume()
        findViewById<CameraView>(R.id.mCameraView).start()
    }

    override fun onPause() {
        // Stops the camera before the superclass pause runs, so the camera is released while the
        // activity is still being paused.
        findViewById<CameraView>(R.id.mCameraView).stop()
        super.onPause()
    }


    val mCallback = object : CameraView.Callback() {
        // Only forwards to the superclass implementation; the picture bytes are not handled here.
        override fun onPictureTaken(cameraView: CameraView?, data: ByteArray?) {
            super.onPictureTaken(cameraView, data)
        }
    }

}
