/*
 * Camera screen with two modes chosen by the classId extra. A value of 0 enrolls a student's face;
 * any other value is a manual sign-in for that class, where a one-shot location request fills
 * address. A taken picture goes to PhotoFragment with its rotation, an address text and the
 * student name. returnPhotoUri passes the saved file's path to the presenter's addFaceInfo or
 * uploadAndSign. The presenter's handleFinish sets the result for request code 884 and closes the
 * screen.
 */
package com.sytenia.kehouxing.sign

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.android.cameraview.CameraView
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.sign.contract.CameraContract
import com.sytenia.kehouxing.sign.presenter.CameraPresenter
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import kotlinx.android.synthetic.main.aty_camera.*

/**
 * 拍照：classId 为 0 时录入学生人脸，否则为该班级手动签到（带签到地点）。
 * 拍下的照片交给 PhotoFragment 确认，保存后上传，结束时返回 884 的结果
 */
class CameraActivity : BaseActivity(), CameraContract.View, AMapLocationListener {

    companion object {
        fun startAction(activity: BaseActivity, classId: Int, studentId: Int, studentName: String) {
            // The screen only opens from onGranted. If permission is denied, a toast appears and
            // the caller gets no result.
            AndPermission.with(activity)
                    .permission(Permission.Group.CAMERA, Permission.Group.LOCATION)
                    .onDenied {
                        Toast.makeText(activity, "没有相机和定位权限", Toast.LENGTH_SHORT).show()
                    }
                    .onGranted {
                        val intent = Intent(activity, CameraActivity::class.java)
                        intent.putExtra("classId", classId)
                        intent.putExtra("studentId", studentId)
                        intent.putExtra("studentName", studentName)
                        activity.startActivityForResult(intent, 884)
                    }
                    .start()
        }
    }

    var classId = 0
    var studentId = 0
    var studentName = ""
    // address stays empty until a successful fix arrives. An early shot shows the fallback text in
    // PhotoFragment, but uploadAndSign still receives this field.
    var address = ""
    lateinit var presenter: CameraContract.Presenter
    private var locationClient: AMapLocationClient? = null

    override fun layoutId(): Int {
        return R.layout.aty_camera
    }

    override fun initView() {
        super.initView()
        presenter = CameraPresenter(this, this)
        classId = intent.getIntExtra("classId", 0)
        studentId = intent.getIntExtra("studentId", 0)
        studentName = intent.getStringExtra("studentName") ?: ""
        tv_header_title.text = if (classId == 0) "人脸录入" else "手动签到"
    }

    override fun initListener() {
        super.initListener()
        camera_view.addCallback(callback)
        iv_header_back.click { onBackPressed() }
        btn_take_picture.click { camera_view.takePicture() }
    }

    override fun initData() {
        super.initData()
        // 手动签到要记下签到地点
        if (classId != 0) {
            val option = AMapLocationClientOption()
            option.isNeedAddress = true
            // One fix is enough: a one-time request with the address included, not just
            // coordinates.
            option.isOnceLocation = true
            locationClient = AMapLocationClient(this)
            locationClient!!.setLocationOption(option)
            locationClient!!.setLocationListener(this)
            locationClient!!.startLocation()
        }
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        // Only errorCode 0 counts as a fix; on failure address keeps its previous value.
        if (aMapLocation != null && aMapLocation.errorCode == 0) {
            address = aMapLocation.address
        }
    }

    override fun onResume() {
        super.onResume()
        // The camera opens whenever the screen becomes visible. onPause stops it before super, so
        // the camera is not held while the screen is hidden.
        camera_view.start()
    }

    override fun onPause() {
        camera_view.stop()
        super.onPause()
    }

    override fun onDestroy() {
        // The client exists only in sign-in mode, hence the null-safe call.
        locationClient?.onDestroy()
        super.onDestroy()
    }

    private val callback = object : CameraView.Callback() {
        override fun onPictureTaken(cameraView: CameraView?, data: ByteArray?) {
            // PhotoFragment 以地点是否为空区分人脸录入和手动签到
            val addr = if (classId == 0) "" else address.ifEmpty { "获取位置信息失败" }
            // The fragment is added to the back stack, so pressing back returns to the live
            // preview.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_photo_container, PhotoFragment.newInstance(data!!, pictureRotation(), addr, studentName))
                    .addToBackStack(null)
                    .commit()
        }
    }

    /** 相机给的 JPEG 是传感器方向，转正需要的角度 */
    private fun pictureRotation(): Int {
        if (Camera.getNumberOfCameras() == 0) return 0
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(0, info)
        // Camera 0's sensor angle minus the display rotation, kept non-negative by adding 360. For
        // example, sensor 90 with ROTATION_0 gives (90 - 0 + 360) % 360 = 90, and with ROTATION_90
        // gives 0.
        return (info.orientation - windowManager.defaultDisplay.rotation * 90 + 360) % 360
    }

    /** PhotoFragment 保存照片后调用 */
    fun returnPhotoUri(photoUri: Uri) {
        // Only the path reaches the presenter, so the Uri must name a local file.
        val path = photoUri.path!!
        if (classId == 0) {
            presenter.addFaceInfo(path, studentId)
        } else {
            presenter.uploadAndSign(path, studentId, classId, address)
        }
    }

    /** code 1：人脸录入成功（或手动签到被拒），调用方收到 RESULT_OK 后刷新 */
    override fun handleFinish(code: Int) {
        // Any code other than 1 returns RESULT_CANCELED for request 884.
        setResult(if (code == 1) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }
}
