/*
 * Loads one class's students from the server, flattens them into a sorted list and fills an index
 * bar with letters, then lets a student be chosen for publishing a growth record with picked
 * images. startAction puts the class id and name into the intent, and initView reads them back and
 * sets up the list. initData runs requestAllStudent. publishGrowthRecord saves the chosen student
 * and opens the image picker. onActivityResult sends the picked images and that saved student to
 * PublishGrowthRecordActivity, and request code 883 reloads the whole list.
 */
package com.sytenia.kehouxing.sign

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.adapter.StudentDetailAdapter
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.extension.delay
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.growth.PublishGrowthRecordActivity
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.main.PersonalInterActor
import com.sytenia.kehouxing.model.SignDetailData
import com.sytenia.kehouxing.model.SignDetailItem
import com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.aty_student.*
import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 *@description 学生通讯录页面
 */
class StudentActivity : BaseActivity() {
    companion object {
        private val CLASS_ID = "class_id"
        private val CLASS_NAME = "class_name"
        /**
         * classId is the key for the student request; className may be null, and initView then
         * shows a default title.
         */
        fun startAction(context: Context, classId: Int, className: String?) {
            val starter = Intent(context, StudentActivity::class.java)
            starter.putExtra(CLASS_ID, classId)
            starter.putExtra(CLASS_NAME, className)
            context.startActivity(starter)
        }
    }

    /**
     * Stays 0 until initView reads the extra, and Bundle.getInt also returns 0 when the key is
     * absent.
     */
    var classId: Int = 0
    var className: String = ""

    lateinit var adapter: StudentDetailAdapter

    override fun layoutId(): Int = R.layout.aty_student

    override fun initView() {
        super.initView()
        // A null extra becomes an empty string here, so the emptiness check below covers both null
        // and "".
        className = intent.extras.getString(CLASS_NAME) ?: ""
        classId = intent.extras.getInt(CLASS_ID)
        // A missing or empty class name falls back to the default title.
        className = if (className.isEmpty()) "学生通讯录" else className

        tv_header_title.text = className
        // lateinit, so it must be set here before requestAllStudent's success path calls
        // setNewData.
        adapter = StudentDetailAdapter(this)

        rv_student_list.layoutManager = LinearLayoutManager(activity)
        rv_student_list.setHasFixedSize(true)
        rv_student_list.adapter = adapter
    }

    override fun initListener() {
        super.initListener()
        iv_header_back.click({
            onBackPressed()
        })

        // Pulling to refresh does not request data again; it only clears the spinner three seconds
        // later.
        RxSwipeRefreshLayout.refreshes(srl_student_detail).subscribe {
            delay({
                srl_student_detail.isRefreshing = false
            }, 3, TimeUnit.SECONDS)
        }
    }

    override fun initData() {
        super.initData()
        requestAllStudent()
    }

    private fun requestAllStudent() {
        // Also called from onActivityResult for request code 883, so each call replaces the
        // adapter's data with a fresh server copy.
        PersonalInterActor().getStudentLetterListByClassId(classId)
                .getObservable()
                .subscribe(object : HttpRxObserver<HttpResult<List<SignDetailData>>>(javaClass.simpleName + "##requestAllStudent") {
                    override fun onStart(d: Disposable) {
                        // The loading dialog opens on subscribe and is closed in both onSuccess
                        // and onError.
                        showLoadingDialog(R.string.loading)
                    }

                    override fun onSuccess(result: HttpResult<List<SignDetailData>>) {
                        hideLoadingDialog()
                        // Any status other than 200 shows statusText and leaves the list and index
                        // bar as they were.
                        if (result.status == 200) {
                            val detailDataList = result.data
                            // One letter per server group, in server order, and sorted on its own
                            // at 109. Example: groups B:[z] and A:[x, y] give letters [B, A],
                            // sorted to [A, B].
                            val letters = detailDataList.map { it.letter }.toMutableList()
                            val studentList = ArrayList<SignDetailItem>()
                            for (detailData in detailDataList) {
                                detailData.studentList.forEach {
                                    // Each item's pinyin is overwritten with its student name
                                    // before the merged list is sorted.
                                    it.pinyin = it.studentName
                                }
                                studentList.addAll(detailData.studentList)
                            }
                            // The order comes from SignDetailItem's own compareTo. In the example,
                            // the three students x, y and z are sorted as one list, not group by
                            // group.
                            studentList.sort()
                            letters.sort()
                            index_bar.setLetters(letters)
                            adapter.setNewData(studentList)
                        } else {
                            onTip(result.statusText)
                        }
                    }

                    override fun onError(e: ApiException) {
                        hideLoadingDialog()
                        accessError(e)
                    }
                })
    }

    //发布成长记录
    var student: SignDetailItem? = null

    /**
     * The student is kept in a field because the picker's result only arrives later, in
     * onActivityResult. A second call before that result replaces it.
     */
    fun publishGrowthRecord(item: SignDetailItem) {
        student = item
        //跳转图片选择器
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)// 主题样式设置
                .maxSelectNum(9)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 // 单选=1 多选=2
                .previewImage(true)// 是否可预览图片
                .previewVideo(false)// 是否可预览视频
                .enablePreviewAudio(false) //是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    private var selectList: List<LocalMedia> = ArrayList()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data)
                    val bundle = Bundle()
                    // This is an unchecked runtime cast, so it throws ClassCastException if the
                    // returned list's class does not implement Serializable.
                    bundle.putSerializable("selectList", selectList as Serializable)
                    // student is nullable, so the bundle holds null if no publishGrowthRecord call
                    // set it beforehand.
                    bundle.putSerializable("student", student)
                    startActivity(PublishGrowthRecordActivity::class.java, bundle)
                }

                // Request code 883 reloads the full student list from the server.
                883 -> {
                    requestAllStudent()
                }
            }
        }
    }
}
