/*
 * Runs a camera sign-in screen in which each preview frame goes to the Facepp detector in
 * onPreviewFrame, and the landmark points found are handed to mPointsMatrix, which onDrawFrame
 * draws over the camera texture on the GL thread. When a face appears after a frame with none,
 * handlerImage saves a crop and the full frame and passes the crop path, together with the current
 * address from AMapLocationClient, to the presenter. The presenter's View callbacks then update
 * the result popup, the grids and the confirm counter, and pathList links each pending crop path
 * to its full-frame path until a result removes it. initView must build facepp, mICamera and the
 * GL surface first; onResume then opens the camera and configures facepp, and onSurfaceCreated
 * starts the preview on the new texture.
 */
package com.sytenia.kehouxing.sign

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.location.LocationManager
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread
import android.provider.Settings
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.adapter.PersonAlreadyAdapter
import com.sytenia.kehouxing.adapter.PersonUntreatedAdapter
import com.sytenia.kehouxing.adapter.PhotoAdapter
import com.sytenia.kehouxing.adapter.SignSuccessAdapter
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.extension.delay
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.extension.isNullOrEmpty
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.model.FaceSearchResult
import com.sytenia.kehouxing.model.FaceSignData
import com.sytenia.kehouxing.model.SigninConfirmInfo
import com.sytenia.kehouxing.sign.contract.FaceContract
import com.sytenia.kehouxing.sign.presenter.FacePresenter
import com.sytenia.kehouxing.tools.SpeechUtilOffline
import com.sytenia.kehouxing.tools.facepp.CameraMatrix
import com.sytenia.kehouxing.tools.facepp.ConUtil
import com.sytenia.kehouxing.tools.facepp.FeatureInfo
import com.sytenia.kehouxing.tools.facepp.ICamera
import com.sytenia.kehouxing.tools.facepp.OpenGLUtil
import com.sytenia.kehouxing.tools.facepp.PointsMatrix
import com.sytenia.kehouxing.tools.facepp.Screen
import com.sytenia.kehouxing.tools.facepp.SensorEventUtil
import com.sytenia.kehouxing.tools.glide.GlideApp
import com.megvii.facepp.sdk.Facepp
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.aty_face_plus.*

class FacePlusActivity : BaseActivity(), Camera.PreviewCallback, GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener, FaceContract.View, AMapLocationListener {

    // Copied from mICamera.Angle in onResume; onPreviewFrame uses it as the detector rotation for
    // orientations 0 and 3.
    private var Angle = 0
    lateinit var mPointsMatrix: PointsMatrix
    // Starts from Angle's initial 0 and is overwritten on every processed frame before setConfig
    // sees it.
    internal var rotation = Angle
    private var carmeraImgData: ByteArray? = null
    private var screenWidth = 0
    private var screenHeight = 0
    lateinit var mSurface: SurfaceTexture
    lateinit var mCameraMatrix: CameraMatrix
    private var mTextureID = -1
    var mCamera: Camera? = null
    lateinit var mICamera: ICamera
    var pitch = 0f
    var yaw = 0f
    var roll = 0f
    var confidence = 0f
    // Records whether the back button was visible when the panel was opened: 0 means it was
    // visible and is hidden, so sliding_down_btn shows it again; 8 means it stays hidden.
    var closeStatus = 0
    // Started in initView, and its looper backs mHandler; onDestroy quits it.
    private val mHandlerThread = HandlerThread("facepp")
    lateinit var mHandler: Handler
    // Both values are written into faceppConfig in onResume, as minFaceSize and interval.
    private var min_face_size = 200
    private var detection_interval = 25
    var isBackCamera = true
    private var isSuccess = false

    var address = ""
    // onDrawFrame fills this each frame as mProjMatrix times mVMatrix before passing it to
    // mPointsMatrix.draw.
    private val mMVPMatrix = FloatArray(16)
    private val mProjMatrix = FloatArray(16)
    private val mVMatrix = FloatArray(16)
    private val mRotationMatrix = FloatArray(16)

    lateinit var locationClient: AMapLocationClient
    lateinit var locationOption: AMapLocationClientOption
    lateinit var facepp: Facepp
    lateinit var sensorUtil: SensorEventUtil
    lateinit var presener: FaceContract.Presenter

    override fun layoutId(): Int {
        return R.layout.aty_face_plus
    }

    override fun initView() {
            super.initView()
            // Screen is initialized before anything else here reads screen data.
            Screen.initialize(this)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // The presenter gets this activity as its view, so every search and list result comes
            // back through the FaceContract.View overrides below.
            presener = FacePresenter(this,this)

            //recyclerList
            recycler_view_successful.layoutManager = GridLayoutManager(this, 4)
            recycler_view_successful.adapter = successAdapter

            recycler_view_failed.layoutManager = GridLayoutManager(this, 4)
            recycler_view_failed.adapter = failedAdapter

            recycler_view_already.layoutManager = GridLayoutManager(this, 4)
            recycler_view_already.adapter = alreadyAdapter

            recycler_view_unchecked.layoutManager = GridLayoutManager(this, 4)
            recycler_view_unchecked.adapter = uncheckedAdapter
            recycler_view_leave.layoutManager = GridLayoutManager(this, 4)
            recycler_view_leave.adapter = leaveAdapter

            //address
            locationClient = AMapLocationClient(this)
            locationOption = AMapLocationClientOption()

        //init
            facepp = Facepp()
            sensorUtil = SensorEventUtil(this)

            // The thread must be started before its looper is read for mHandler.
            mHandlerThread.start()
            mHandler = Handler(mHandlerThread.looper)
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            screenWidth = dm.widthPixels
            screenHeight = dm.heightPixels

            sliding_layout.setTouchEnabled(false)
            mGlSurfaceView.setEGLContextClientVersion(2)
            mGlSurfaceView.setRenderer(this)
            // With WHEN_DIRTY a frame is drawn only when onFrameAvailable calls requestRender, so
            // drawing follows the camera's frame rate.
            mGlSurfaceView.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
            mGlSurfaceView.setOnClickListener { autoFocus() }
            // mICamera has to exist before onResume opens the camera and before onSurfaceCreated
            // starts its preview.
            mICamera = ICamera()
        }

    override fun initListener() {
        super.initListener()
        mGlSurfaceView.click { autoFocus() }

        btn_back_camera_act.click { onBackPressed() }

        sliding_up_btn.click {

            // pause_layout being visible is the flag onPreviewFrame checks, so detection stops
            // while the panel is open.
            pause_layout.visibility = View.VISIBLE
            if (ll_preview_layout.visibility == View.GONE){
                ll_preview_layout.visibility = View.VISIBLE
            }
            // The value 0 or 8 chosen here decides in sliding_down_btn whether the back button
            // comes back.
            closeStatus =
                    if (btn_back_camera_act.visibility == View.VISIBLE){
                        btn_back_camera_act.visibility = View.GONE
                        0
                    }
                    else{
                        8
                    }
            tv_addr.visibility = View.GONE
            confirm_count.visibility = View.GONE
            confirm_check_btn.visibility = View.GONE
            sliding_layout.panelState = SlidingUpPanelLayout.PanelState.ANCHORED


        }

        sliding_down_btn.click {
            // Reverses sliding_up_btn, and hiding pause_layout lets onPreviewFrame resume
            // detection.
            tv_addr.visibility = View.VISIBLE
            confirm_check_btn.visibility = View.VISIBLE
            confirm_count.visibility = View.VISIBLE
            pause_layout.visibility = View.GONE

            if (closeStatus == 0)
                btn_back_camera_act.visibility = View.VISIBLE
            sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }

        confirm_check_btn.click {
            // confirm_count only ever holds the integer text set by signConfirm and searchSuccess,
            // so the parse gives the pending count; a zero count does nothing.
            val count = confirm_count.text.toString().toInt()
            if(count>0) {
                // Request code 801 is the one onActivityResult matches to pass the result up and
                // close.
                startActivityForResult(Intent(this@FacePlusActivity, SignConfirmActivity::class.java), 801)
            }
        }

    }

    override fun initData() {
        super.initData()
        try {
            // If the speech helper cannot be built, offline stays null and the offline?.play call
            // in searchSuccess is skipped.
            offline = SpeechUtilOffline(this)
        }catch (e:Exception){

        }

        locationInit()

        // Four empty FaceSearchResult items fill the "already" grid until searchSuccess replaces
        // them with real students, keeping the count at four.
        val list = mutableListOf<FaceSearchResult>()
        (0 until 4).forEach { _ ->
            list.add(FaceSearchResult())
        }
        alreadyAdapter.setNewData(list)

        // Both answers arrive asynchronously through the View callbacks, for example
        // showStudentSignInfo.
        presener.requestAllStudentSignInfo()
        presener.requestAlreadySigned()
    }

    // Asks for high-accuracy fixes with a resolved address, allows a cached location, and sends
    // updates to onLocationChanged.
    private fun locationInit() {
        //set locationMode
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        locationClient.setLocationListener(this)
        locationOption.isNeedAddress = true

        //set gps property
        locationOption.isGpsFirst = false
        locationOption.isLocationCacheEnable = true
        locationOption.isOnceLocationLatest = true
        locationClient.setLocationOption(locationOption)
        locationClient.startLocation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the confirm screen's request is handled; its result code becomes this activity's
        // result and the screen closes, ending detection too.
        if (requestCode == 801){
            this.setResult(resultCode)
            finish()
        }
    }

    // Sets the counter that confirm_check_btn and onBackPressed parse; an empty list shows "0" so
    // the parse still works.
    override fun signConfirm(data: List<SigninConfirmInfo>) {
        if (data.isEmpty()){
            confirm_count.text = "0"
        } else
            confirm_count.text = "${data.size}"

    }

    var isLoadStudentInfo = false

    override fun showStudentSignInfo(data: FaceSignData) {
        // Set on the first answer and not reset anywhere here.
        isLoadStudentInfo = true
        // Each section is hidden when its list is null or empty; otherwise its adapter gets the
        // list and the section and its divider are shown.
        if (data.unsignin.isNullOrEmpty()) {
            ll_face_unsign.visibility = View.GONE
        } else {
            uncheckedAdapter.setNewData(data.unsignin)
            ll_face_unsign.visibility = View.VISIBLE
            view_unsign.visibility = View.VISIBLE
        }

        if (data.qingjia.isNullOrEmpty()){
            ll_face_leave.visibility = View.GONE
        } else {
            leaveAdapter.setNewData(data.qingjia)
            ll_face_leave.visibility = View.VISIBLE
            view_leave.visibility = View.VISIBLE
        }


        if (data.signin.isNullOrEmpty()) {
            success_text.visibility = View.GONE
            recycler_view_successful.visibility = View.GONE
        } else {
            success_text.visibility = View.VISIBLE
            recycler_view_successful.visibility = View.VISIBLE
            // Server sign-in records become FaceSearchResult items with only name, student picture
            // and sign-in picture filled; addData appends them rather than replacing the grid's
            // contents.
            val dat = data.signin.map {
                FaceSearchResult("", "",
                        "",
                        it.studentName,
                        it.studentPic,
                        it.signinPic)
            }
            successAdapter.addData(dat)
        }
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (aMapLocation != null) {
            // errorCode 0 is the success case; on an error, address keeps any earlier value, so
            // the label may still show an old address.
            if (aMapLocation.errorCode == 0) {
                //定位成功回调信息，设置相关消息
                Log.e("Location", "定位到的地点=====" + aMapLocation.address)//获取地址
                address = aMapLocation.address
                L.d("addr:$address")
                val latitude = aMapLocation.latitude//获取纬度
                // The client is shut down after the first fix with a non-zero latitude, so later
                // moves do not update address.
                if (latitude != 0.0) {
                    locationClient.onDestroy()
                }
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.errorCode + ", errInfo:"
                        + aMapLocation.errorInfo)
            }
            // The address label shows the failure text only while no address has ever been
            // received.
            if (TextUtils.isEmpty(address)) {
                tv_addr.text = "获取位置信息失败"
            } else {
                tv_addr.text = address
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // The wake lock taken here is released in onPause.
        ConUtil.acquireWakeLock(this)
        mCamera = mICamera.openCamera(true, this, null)
        if (mCamera != null) {
            // The camera's angle and size are read only after a successful open, because the ROI
            // and the rotation in onPreviewFrame depend on them.
            Angle = mICamera.Angle
            val width: Int = mICamera.cameraWidth
            val height: Int = mICamera.cameraHeight
            val left: Int = 0
            val top: Int = 0
            val right: Int = width
            val bottom: Int = height


            // facepp.init returns null on success; a non-null code is sent back in the "errorcode"
            // extra with result 101 and the screen closes.
            val errorCode = facepp.init(this@FacePlusActivity,
                    ConUtil.getFileContent(this@FacePlusActivity, R.raw.megviifacepp_0_5_2_model), 0)
            if (errorCode != null) {
                val intent = Intent()
                intent.putExtra("errorcode", errorCode)
                setResult(101, intent)
                finish()
            } else {
                val config = facepp.faceppConfig
                config.interval = detection_interval
                config.minFaceSize = min_face_size
                // The ROI spans the full preview, from (0,0) to (cameraWidth,cameraHeight), so
                // faces are searched across the whole frame.
                config.roi_left = left
                config.roi_top = top
                config.roi_right = right
                config.roi_bottom = bottom
                config.detectionMode = 3
                facepp.faceppConfig = config
            }
        } else {
            onTip("启动照相机失败")
        }
    }

    // Besides freeing the camera and wake lock, this finishes the activity, so leaving the
    // foreground ends the screen and reopening goes through startAction again.
    override fun onPause() {
        super.onPause()
        ConUtil.releaseWakeLock()
        mICamera.closeCamera()
        mCamera = null
        finish()
    }

    // Location and the search thread end with the screen.
    override fun onDestroy() {
        locationClient.onDestroy()
        mHandlerThread.quit()
        super.onDestroy()
    }

    // Cancels any focus in progress, switches to auto mode and starts a new focus run with no
    // callback; nothing happens before the camera is open.
    private fun autoFocus() {
        if (mCamera != null) {
            mCamera!!.cancelAutoFocus()
            val params = mCamera!!.parameters
            params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            mCamera!!.parameters = params
            mCamera!!.autoFocus(null)
        }
    }

    // The config is written back only when the rotation actually changes, not on every frame.
    private fun setConfig(rotation: Int) {
        val config = facepp.faceppConfig
        if (config.rotation != rotation) {
            config.rotation = rotation
            facepp.faceppConfig = config
        }
    }

    override fun onPreviewFrame(imgData: ByteArray?, camera: Camera?) {
        // Frames are dropped whole while the sliding panel is open, because pause_layout is
        // visible then.
        if (pause_layout.visibility != View.VISIBLE) {

            val width: Int = mICamera.cameraWidth
            val height: Int = mICamera.cameraHeight

            // map the device orientation to the detector rotation
            when(sensorUtil.orientation) {
                0 -> rotation = Angle
                1 -> rotation = 0
                2 -> rotation = 180
                3 -> rotation = 360 - Angle
            }
            setConfig(rotation)
            // When detect returns null, only the else branch at the end runs, which clears
            // isSuccess.
            val faces = facepp.detect(imgData, width, height, 2)
            if (faces != null) {
                val points_arrays = ArrayList<ArrayList<FloatBuffer>>()
                val faceRectList = ArrayList<FloatBuffer>()
                if (faces.isNotEmpty()) {
                    for (i in faces.indices) {
                        // Loads the 106 raw landmark points into faces[i].points before the loop
                        // below reads them.
                        facepp.getLandmarkRaw(faces[i], 106)
                        facepp.get3DPose(faces[i])
                        pitch = faces[i].pitch
                        yaw = faces[i].yaw
                        roll = faces[i].roll
                        confidence = faces[i].confidence
                        val triangleVBList = ArrayList<FloatBuffer>()
                        var j = 0
                        while (j < faces[i].points.size) {
                            // Maps pixels to GL space, where x=0, 320 and 640 of width 640 become
                            // -1, 0 and 1, and the result is negated; each point is stored as (y,
                            // x, 0), so the camera axes are swapped on screen.
                            var x = faces[i].points[j].x / width * 2 - 1
                            x = -x
                            val y = faces[i].points[j].y / height * 2 - 1
                            val z = 0.0f
                            val temp = floatArrayOf(y, x, z)
                            val pointsBuffer = mCameraMatrix.floatBufferUtil(temp)
                            triangleVBList.add(pointsBuffer)
                            j++
                        }
                        points_arrays.add(triangleVBList)
                        // isShowFaceRect is set to false in surfaceInit, so rect buffers are only
                        // built if that changes.
                        if (mPointsMatrix.isShowFaceRect) {
                            facepp.getRect(faces[i])
                            val faceRect = faces[i].rect
                            val buffer = calRectPostion(faceRect, mICamera.cameraWidth.toFloat(),
                                    mICamera.cameraHeight.toFloat())
                            faceRectList.add(buffer)
                        }
                        // All three overlay fields are replaced together under the mPointsMatrix
                        // lock, while onDrawFrame reads the object on the GL thread.
                        synchronized(mPointsMatrix) {
                            mPointsMatrix.bottomVertexBuffer = null
                            mPointsMatrix.points = points_arrays
                            mPointsMatrix.faceRects = faceRectList
                        }

                        // isSuccess, set when a search is scheduled, keeps a face from being sent
                        // again while it stays in view. It is cleared only when a frame has no face
                        // or detection returns null, so one new search can start each time a face
                        // reappears.
                        if (!isSuccess) {
                            val now = System.currentTimeMillis()

                            // Throttle: with a last search finished at t=1000 ms, a face at t=1150
                            // breaks out and one at t=1200 schedules a new search.
                            if (now - lastHandlerTime >= 200) {
                                isSuccess = true

                                // handlerImage runs 10 ms later with this frame's faces array and
                                // bytes, and lastHandlerTime is only stamped once it returns.
                                delay({

                                    L.d("start handlerImage")
                                    handlerImage(activity, faces, mICamera, imgData!!, true)

                                    lastHandlerTime = System.currentTimeMillis()
                                }, 10L)


                            } else
                                break
                        } else
                            break
                    }
                } else {
                    // With no faces, the pose values are cleared, the gate reopens and the empty
                    // lists wipe the overlay.
                    pitch = 0.0f
                    yaw = 0.0f
                    roll = 0.0f
                    isSuccess = false
                    synchronized(mPointsMatrix) {
                        mPointsMatrix.bottomVertexBuffer = null
                        mPointsMatrix.points = points_arrays
                        mPointsMatrix.faceRects = faceRectList
                    }
                }
            } else {
                isSuccess = false
            }
        }
    }

    // Starts at creation time, so no search can begin within 200 ms of the activity being built.
    private var lastHandlerTime = System.currentTimeMillis()
    val leaveAdapter = PersonUntreatedAdapter()
    val uncheckedAdapter = PersonUntreatedAdapter()
    val successAdapter = SignSuccessAdapter()
    val alreadyAdapter = PersonAlreadyAdapter()
    val failedAdapter = PhotoAdapter()
    // Newest-first list of recognized students, padded with empty items; alreadyAdapter shows only
    // its first four.
    val already = mutableListOf<FaceSearchResult>()
    private var offline: SpeechUtilOffline? = null
    // Maps a saved crop path to its full-frame path. mutableMapOf keeps insertion order, so
    // values.last() is the newest frame, and each search callback removes its key, so size counts
    // the shots still waiting.
    val pathList = mutableMapOf<String,String>()


    // Per face, the full frame and a crop around face.rect are saved, the crop path and full path
    // go into pathList, and the crop path is sent to presenter.searchFace with the current
    // address. A null crop shows a toast and stops the remaining faces.
    fun handlerImage(activity: BaseActivity, faces: Array<Facepp.Face>, mICamera: ICamera, carmeraImgData : ByteArray, isBackCamera : Boolean) {

        val faceArr = mutableListOf<FeatureInfo>()
        for (i in faces.indices) {
            val featureInfo = FeatureInfo()
            featureInfo.feature = faces[i].feature
            val face = faces[i]
            val faceRect = face.rect

            val fullFrame: Bitmap = mICamera.getBitMap(carmeraImgData, mICamera.mCamera, false)

            // The crop is mirrored only when the isBackCamera argument is false; onPreviewFrame
            // always passes true.
            val img: Bitmap? = mICamera.getBitMapWithRect(carmeraImgData, mICamera.mCamera, !isBackCamera, faceRect)

            if (img == null) {
                Toast.makeText(activity, "图片处理错误", Toast.LENGTH_SHORT).show()
                break
            }

            val path = ConUtil.saveBitmap(activity, img)
            featureInfo.imgFilePath = path
            val filePath  = featureInfo.imgFilePath
            val sdPath = ConUtil.saveBitmap(activity, fullFrame)
            pathList[filePath] = sdPath
            for (key in pathList.keys){
                L.d("key $key \nvalue ${pathList[key]}")
            }
            showPreviewImage()

            presener.searchFace(filePath, address)

            faceArr.add(featureInfo)
        }
    }

    // Converts a pixel rect to four GL vertices: left 160 of width 640 gives -0.5, and top 120 of
    // height 480 gives 0.5. As in onPreviewFrame, the vertical value goes first, and for the back
    // camera the horizontal values are negated as well.
    private fun calRectPostion(faceRect: Rect, width: Float, height: Float): FloatBuffer {
        //Rect: top,left,bottom,right
        val top = 1 - 1.0f * faceRect.top / height * 2
        val left = 1.0f * faceRect.left / width * 2 - 1
        val right = 1.0f * faceRect.right / width * 2 - 1
        val bottom = 1 - 1.0f * faceRect.bottom / height * 2
        val temp: FloatArray
        temp = if (!isBackCamera) {
            floatArrayOf(-top, right, 0.0f,
                    -top, left, 0.0f,
                    -bottom, left, 0.0f,
                    -bottom, right, 0.0f)
        } else {
            floatArrayOf(-top, -right, 0.0f,
                    -top, -left, 0.0f,
                    -bottom, -left, 0.0f,
                    -bottom, -right, 0.0f)
        }
        return mCameraMatrix.floatBufferUtil(temp)
    }

    // Draws the camera texture using the SurfaceTexture's transform, then the face overlay with
    // the MVP matrix, from an eye at z=-3 looking at the origin with +y up.
    override fun onDrawFrame(gl: GL10?) {

        // The transformation matrix
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        val mtx = FloatArray(16)
        mSurface.getTransformMatrix(mtx)

        mCameraMatrix.draw(mtx)
        // Set the camera position (View matrix)
        Matrix.setLookAtM(mVMatrix, 0, 0f, 0f, -3f, 0f, 0f, 0f, 0f, 1f, 0f)

        // Calculate the projection and view transformation
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0)
        mPointsMatrix.draw(mMVPMatrix)


        // The next camera image is latched after drawing, so each call shows the image latched on
        // the previous call.
        mSurface.updateTexImage()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height) //设置画面大小
        val ratio = 1.0f

        // With a ratio of 1 the projection ignores the view's aspect; near 3 equals the eye's
        // distance to z=0, so the overlay points lie on the near plane.
        Matrix.frustumM(mProjMatrix, 0, -ratio, ratio, -1f, 1f, 3f, 7f)
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // Set the background frame color
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        surfaceInit()
    }

    // Runs on the GL thread: the texture id must exist before the SurfaceTexture and CameraMatrix
    // that use it, and the preview starts only once the texture is ready.
    private fun surfaceInit() {
        mTextureID = OpenGLUtil.createTextureID()
        mSurface = SurfaceTexture(mTextureID)
        mSurface.setOnFrameAvailableListener(this)
        mCameraMatrix = CameraMatrix(mTextureID)
        mPointsMatrix = PointsMatrix(false)
        mPointsMatrix.isShowFaceRect = (false)
        mICamera.startPreview(mSurface)
        mICamera.actionDetect(this)
    }

    // Each new camera image triggers one render, which is how WHEN_DIRTY mode keeps drawing.
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        mGlSurfaceView.requestRender()
    }

    override fun searchFail(path: String) {
        // The popup shows the full frame for this crop, so the pathList lookup must happen before
        // the entry is removed below.
        GlideApp.with(this@FacePlusActivity).load(pathList[path])
                .transforms(CenterCrop(), RoundedCornersTransformation(10, 0))
                .placeholder(R.drawable.pic_default)
                .error(R.drawable.pic_default)
                .into(result_popup_image)
        result_popup_tag_text.text = "识别失败"
        result_popup_name.text = ""
        result_popup_tag_image.setImageResource(R.drawable.ic_failure)
        result_popup_layout.visibility = View.VISIBLE
        delay({
            result_popup_layout.visibility = View.GONE
        }, 1500L)

        try {
            pathList.remove(path)
            showPreviewImage(true)
            // The failed grid gets the crop path, and the section is made visible on the first
            // failure.
            failedAdapter.addData(path)

            ll_face_fail.visibility = View.VISIBLE
            view_fail.visibility = View.VISIBLE

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Shows the newest pending full frame, or the default picture when none is pending, plus the
    // pending count; isRog is not read.
    fun showPreviewImage(isRog : Boolean = false){
        if (ll_preview_layout.visibility == View.GONE)
            ll_preview_layout.visibility = View.VISIBLE
        if (pathList.isNotEmpty())
            GlideApp.with(this@FacePlusActivity).load(pathList.values.last())
                    .transforms(CenterCrop(), RoundedCornersTransformation(10, 0))
                    .placeholder(R.drawable.pic_default_unknown_02)
                    .error(R.drawable.pic_default_unknown_02)
                    .into(face_shots_image)
        else
            GlideApp.with(this@FacePlusActivity).load(R.drawable.pic_default_unknown_02)
                            .placeholder(R.drawable.pic_default_unknown_02)
                            .error(R.drawable.pic_default_unknown_02)
                            .into( face_shots_image)

        face_shots_count.text = pathList.size.toString() + "张"

    }

    override fun searchSuccess(result: FaceSearchResult, path: String) {
        // The popup image comes from the server, as imgUrl plus the student's picture path.
        GlideApp.with(this@FacePlusActivity).load(ServerManager.serverInfo.imgUrl + result.studentPic)
                .transforms(CenterCrop(), RoundedCornersTransformation(10, 0))
                .placeholder(R.drawable.pic_default)
                .error(R.drawable.pic_default)
                .into(result_popup_image)
        result_popup_tag_text.text = "识别成功"
        result_popup_name.text = result.studentName
        result_popup_tag_image.setImageResource(R.drawable.ic_successful)
        result_popup_layout.visibility = View.VISIBLE
        delay({
            result_popup_layout.visibility = View.GONE
        }, 1500L)

        pathList.remove(path)

        // studentId is compared with the string form of each entry's id, so a student already in
        // the grid is neither added again nor announced a second time.
        val successStudent = successAdapter.data.firstOrNull { result.studentId == "${it.studentId}" }
        if (successStudent == null) {
            result.sdPic = path
            successAdapter.addData(0, result)

            offline?.play("${result.studentName} 签到成功")
        }

        success_text.visibility = View.VISIBLE
        recycler_view_successful.visibility = View.VISIBLE
        //update present status

        val alreaduStudent = already.firstOrNull { result.studentId == it.studentId }
        // For example, the first success makes already size 1, and three placeholders bring it to
        // four; later results are inserted in front, so take(4) shows the newest.
        if (alreaduStudent == null){
            result.sdPic = path
            already.add(0,result)
            if (already.size < 4){
                (0 until 4-already.size).forEach { _ ->
                    already.add(FaceSearchResult())
                }
            }

            alreadyAdapter.setNewData(already.take(4))
        }


        val unsign = uncheckedAdapter.data

        // The student is removed from the unsigned grid when their id's string form matches.
        val student = unsign.firstOrNull { result.studentId == "${it.id}" }
        if (student != null) {
            unsign.remove(student)
            uncheckedAdapter.setNewData(unsign)
        }
        // The counter rises on every success callback and gates both the confirm button and
        // leaving the screen.
        val count = confirm_count.text.toString().toInt()
        confirm_count.text = (count+1).toString()
        // The back button stays hidden while any success is listed.
        if ( successAdapter.data.size > 0){
            btn_back_camera_act.visibility = View.GONE
        } else
            btn_back_camera_act.visibility = View.VISIBLE
        showPreviewImage(true)
    }

    override fun searchSigned(result: String, path: String) {
        GlideApp.with(this@FacePlusActivity).load(path)
                .transforms(CenterCrop(), RoundedCornersTransformation(10, 0))
                .placeholder(R.drawable.pic_default)
                .error(R.drawable.pic_default)
                .into(result_popup_image)

        // A two-part answer split on a space is shown as name then tag, so "A B" gives name A and
        // tag B; any other shape is shown whole as the tag.
        val data  =result.split(" ")
        if (data.size ==2) {
            result_popup_tag_text.text = data[1]
            result_popup_name.text = data[0]
        } else {
            result_popup_tag_text.text = result
            result_popup_name.text = ""
        }
        result_popup_tag_image.setImageResource(R.drawable.ic_successful)
        result_popup_layout.visibility = View.VISIBLE
        delay({
            result_popup_layout.visibility = View.GONE
        }, 1500L)
        pathList.remove(path)
        showPreviewImage(true)
    }

    // Leaving is blocked while the counter is above zero: the dialog's positive button clicks
    // confirm_check_btn to open the confirm screen. If the counter cannot be parsed, back proceeds
    // normally.
    override fun onBackPressed() {

        try {
            val count = confirm_count.text.toString().toInt()
            if (count > 0) {
                MaterialDialog.Builder(this)
                        .title(R.string.tips)
                        .content("您必须先确认签到才能退出")
                        .positiveText("去确认")
                        .onPositive { dialog, which ->
                            confirm_check_btn.performClick()
                        }
                        .negativeText("取消")
                        .onNegative { dialog, _ -> dialog.dismiss() }
                        .show()
            } else
                super.onBackPressed()
        } catch (e: Exception) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * The screen opens only when the GPS provider is on and both camera and location
         * permissions are granted; with GPS off, the location settings page opens instead and this
         * screen is not started.
         */
        fun startAction(activity: BaseActivity) {
            val service = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                AndPermission.with(activity)
                        .permission(Permission.Group.CAMERA, Permission.Group.LOCATION)
                        .onDenied {
                            Toast.makeText(activity, "没有相机和定位权限", Toast.LENGTH_SHORT).show()
                        }
                        .onGranted {
                            activity.startActivity(Intent(activity, FacePlusActivity::class.java))
                        }
                        .start()
            } else {
                val intent = Intent()
                intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                activity.startActivity(intent)
            }
        }
    }

}
