/*
 * Collects up to nine images and a set of recipients for a growth log entry, then passes them on
 * to PublishGrowthRecordBadgeActivity. initView builds the image grid and a two-page pager
 * (classes at index 0, students at index 1), and initListener wires the recipient toggles, preview
 * taps and the "下一步" button. The selections live in selectList, selectClass and selectStudent,
 * while sendType (2 for classes, 1 for students) decides which recipient list is checked and sent.
 * The pages report choices through setSendClass and setSendPersonal. Because imageAdapter is
 * lateinit, initView must run before initListener and initData.
 */
package com.sytenia.kehouxing.growth

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.adapter.GridImageAdapter
import com.sytenia.kehouxing.adapter.PublishGrowthRecordDestinationAdapter
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.common.BaseFragment
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.model.ClassItem
import com.sytenia.kehouxing.model.SignDetailItem
import com.sytenia.kehouxing.model.StudentInfo
import com.sytenia.kehouxing.view.recycleview.FullyGridLayoutManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.aty_growth_record_publish.*

/**
 * 发表成长日志
 */
class PublishGrowthRecordActivity : BaseActivity() {

    lateinit var imageAdapter: GridImageAdapter
    var student: SignDetailItem? = null
    // Holds the images last returned by the picker. It is passed back to the picker so earlier
    // picks stay checked, and tapping a grid cell uses it for preview.
    private var selectList: MutableList<LocalMedia> = mutableListOf()
    // Page order matters: index 0 is the class page and index 1 the student page, matching
    // setCurrentItem(0) and setCurrentItem(1) in the toggles.
    private val fragments: MutableList<BaseFragment> = mutableListOf()
    lateinit var destinationAdapter: PublishGrowthRecordDestinationAdapter
    // 2 means send to the classes in selectClass and 1 means send to the students in
    // selectStudent. It starts at 2, the class mode.
    var sendType = 2
    val selectClass: MutableList<ClassItem> = mutableListOf()
    val selectStudent: MutableList<StudentInfo> = mutableListOf()
    // Opens the gallery for images only, with 1 to 9 picks, the camera allowed and compression on.
    // The result arrives in onActivityResult under PictureConfig.CHOOSE_REQUEST.
    val onAddPicClickListener = object : GridImageAdapter.OnAddPicClickListener {
        override fun onAddPicClick() {
            PictureSelector.create(getActivity())
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(9)
                    .minSelectNum(1)
                    .imageSpanCount(3)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .previewVideo(false)
                    .enablePreviewAudio(false) // 是否可播放音频
                    .isCamera(true)
                    .isZoomAnim(true) // 图片列表点击 缩放效果
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .glideOverride(160, 160)// glide 加载宽高
                    .hideBottomControls(false)// 是否隐藏uCrop工具栏
                    .isGif(false)// 是否显示gif图片
                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                    .circleDimmedLayer(false)// 是否圆形裁剪
                    .showCropFrame(false)// 是否显示裁剪矩形边框
                    .showCropGrid(false)// 是否显示裁剪矩形网格
                    .openClickSound(false)// 是否开启点击声音
                    .selectionMedia(selectList)// 是否传入已选图片
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    override fun layoutId(): Int = R.layout.aty_growth_record_publish

    override fun initView() {
        super.initView()

        // The "student" extra is optional. When it is present, the recipient is locked to that one
        // student further down.
        intent.extras.getSerializable("student")?.let {
            student = it as SignDetailItem
        }
        L.d(student)
        tv_header_title.text = "成长日志"
        rv_public_growth_record.layoutManager = FullyGridLayoutManager(this@PublishGrowthRecordActivity, 3, GridLayoutManager.VERTICAL, false)
        imageAdapter = GridImageAdapter(this@PublishGrowthRecordActivity, onAddPicClickListener)
        // The grid starts empty and is capped at 9 cells, the same as the picker's maxSelectNum.
        imageAdapter.setList(mutableListOf())
        imageAdapter.setSelectMax(9)
        rv_public_growth_record.adapter = imageAdapter
        fragments.add(DestinationClassFragment.getInstance())
        fragments.add(DestinationPersonFragment.getInstance())
        destinationAdapter = PublishGrowthRecordDestinationAdapter(supportFragmentManager, fragments)
        vp_growth_record_public.adapter = destinationAdapter
        vp_growth_record_public.isCanSlide = false
        vp_growth_record_public.isScrolled = true
        // With a preset student, the pager and both toggles are hidden and sendType is forced to
        // 1. The student is added with empty strings and false for the fields it lacks, so the
        // label reads, for example, "@Ann".
        student?.let {
            vp_growth_record_public.visibility = View.GONE
            tv_destination_person.visibility = View.GONE
            tv_destination_class.visibility = View.GONE
            sendType = 1
            selectStudent.add(StudentInfo(it.classId, it.studentId,"", it.studentName, "", false))
            tv_growth_record_send_to.text = "@" + it.studentName
        }

        tv_header_right.visibility = View.VISIBLE
        tv_header_right.text = "下一步"
    }

    override fun initListener() {
        super.initListener()
        iv_header_back.click {
            onBackPressed()
        }

        imageAdapter.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                // position indexes selectList, so the tap only works when selectList holds the
                // same items the grid shows.
                if (selectList.isNotEmpty()) {
                    val media = selectList[position]
                    val pictureType = media.pictureType
                    val mediaType = PictureMimeType.pictureToVideo(pictureType)
                    // Any media type other than image, video or audio does nothing.
                    when (mediaType) {
                        PictureConfig.TYPE_IMAGE -> // 预览图片
                            PictureSelector.create(getActivity()).externalPicturePreview(position, selectList)
                        PictureConfig.TYPE_VIDEO -> // 预览视频
                            PictureSelector.create(getActivity()).externalPictureVideo(media.path)
                        PictureConfig.TYPE_AUDIO -> // 预览音频
                            PictureSelector.create(getActivity()).externalPictureAudio(media.path)
                    }
                }
            }
        })

        vp_growth_record_public.addOnPageChangeListener(object : android.support.v4.view.ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                L.d(destinationAdapter.getPageTitle(position))
            }
        })
        // Switching tabs keeps both selection lists; only the label is rebuilt from the list for
        // the chosen mode. setCurrentItem with false jumps without animation.
        tv_destination_class.click {
            sendType = 2
            vp_growth_record_public.setCurrentItem(0, false)
            tv_destination_class.setBackgroundResource(R.drawable.bg_growth_send_button)
            tv_destination_person.setBackgroundResource(android.R.color.transparent)
            if (selectClass.isEmpty()) {
                tv_growth_record_send_to.text = ""
            } else {
                // Classes "A" and "B" give "@A @B". A null className throws here because of the !!
                // operator.
                tv_growth_record_send_to.text = selectClass.joinToString(" @", "@") {
                    it.className!!
                }
            }
        }
        tv_destination_person.click {
            sendType = 1
            vp_growth_record_public.setCurrentItem(1, false)
            tv_destination_person.setBackgroundResource(R.drawable.bg_growth_send_button)
            tv_destination_class.setBackgroundResource(android.R.color.transparent)
            if (selectStudent.isEmpty()) {
                tv_growth_record_send_to.text = ""
            } else {
                tv_growth_record_send_to.text = selectStudent.joinToString(" @", "@") {
                    it.studentName
                }
            }
        }
        // Checks run in this order: at least one image, then at least one recipient in the list
        // for the current sendType. return@click leaves only this lambda.
        tv_header_right.click {
            if (imageAdapter.getList().isEmpty()) {
                onTip("请选择至少一张图片")
            } else {
                if (sendType == 1) {
                    if (selectStudent.isEmpty()) {
                        onTip("请选择至少一个孩子")
                        return@click
                    }
                } else {
                    if (selectClass.isEmpty()) {
                        onTip("请选择至少一个班级")
                        return@click
                    }
                }
                // Joins each image's compressed path, so two images give "p1,p2".
                val path = imageAdapter.getList().joinToString(",") { it.compressPath }
                if (sendType == 1)
                    // Student ids, names and class ids are each comma-joined in the same order, so
                    // entry i of every string refers to the same student.
                    PublishGrowthRecordBadgeActivity.startAction(this@PublishGrowthRecordActivity, sendType, selectStudent.joinToString(",") { "${it.studentId}" },
                            selectStudent.joinToString(",") { it.studentName }, selectStudent.joinToString(",") { "${it.classId}" }, path)
                else
                    PublishGrowthRecordBadgeActivity.startAction(this@PublishGrowthRecordActivity, sendType, selectClass.joinToString(",") { "${it.classId}" },
                            selectClass.joinToString(",") { it.className!! }, null, path)
            }
        }
    }

    override fun initData() {
        // Expects a "selectList" extra holding a List<LocalMedia>. When that list has items, it
        // pre-fills both selectList and the grid.
        val selected = intent.extras.getSerializable("selectList") as List<LocalMedia>
        if (selected.isNotEmpty()) {
            selectList.addAll(selected)
            imageAdapter.setList(selectList)
            imageAdapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST ->// 图片选择结果回调
                {
                    // The picker result replaces the old list rather than being appended to it.
                    // The grid is then pointed at the new list.
                    selectList = PictureSelector.obtainMultipleResult(data)
                    imageAdapter.setList(selectList)
                    imageAdapter.notifyDataSetChanged()
                }
                // 803 is the request code used to open the badge screen. When that screen finishes
                // with OK, this screen reports OK to its own caller and closes too.
                803 -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    // Replaces the student selection as a whole. An empty list clears the selection and blanks the
    // label.
    fun setSendPersonal(list: List<StudentInfo>) {
        selectStudent.clear()
        if (list.isEmpty()) {
            tv_growth_record_send_to.text = ""
        } else {
            selectStudent.addAll(list)
            tv_growth_record_send_to.text = selectStudent.joinToString(" @", "@") {
                it.studentName
            }
        }
    }

    // Works the same way for classes. Any null className in a non-empty list throws because of the
    // !! operator.
    fun setSendClass(list: List<ClassItem>) {
        selectClass.clear()
        if (list.isEmpty()) {
            tv_growth_record_send_to.text = ""
        } else {
            selectClass.addAll(list)
            tv_growth_record_send_to.text = selectClass.joinToString(" @", "@") { it.className!! }
        }
    }

    // Both the system back key and the header arrow lead here. Only "确认" calls
    // super.onBackPressed() to leave; "取消" just closes the dialog and keeps the edits.
    override fun onBackPressed() {
        MaterialDialog.Builder(this@PublishGrowthRecordActivity)
                .title(R.string.tips)
                .content("是否放弃此次编辑?")
                .positiveText("确认")
                .positiveColor(Color.parseColor("#FB7C00"))
                .onPositive { _, _ ->
                    super.onBackPressed()
                }
                .negativeColor(Color.parseColor("#FB7C00"))
                .negativeText("取消")
                .show()
    }

}
