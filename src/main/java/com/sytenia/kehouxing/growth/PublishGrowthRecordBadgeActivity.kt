/*
 * A screen that attaches a chosen badge, an optional voice note and the images already picked to a
 * growth record, then publishes it. On start it loads badge categories for sendType, marks the
 * first one selected and loads its badges; tapping a category reloads the badge grid, and tapping
 * a badge stores it in selectBadge. Publishing chains network calls through their success
 * callbacks: voice upload (only when voicePath is set), then image upload, then the record save,
 * which closes the screen with RESULT_OK. voicePath is set by the recorder callback onFinished and
 * cleared by its delete dialog, which decides whether the voice step runs.
 */
package com.sytenia.kehouxing.growth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.adapter.BadgeListAdapter
import com.sytenia.kehouxing.adapter.BadgeTypeAdapter
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.extension.delay
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.extension.getString
import com.sytenia.kehouxing.extension.rxDeleteFile
import com.sytenia.kehouxing.growth.contract.BadgeContract
import com.sytenia.kehouxing.growth.presenter.BadgePresenter
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.model.BadgeData
import com.sytenia.kehouxing.tools.audio.MediaManager
import com.sytenia.kehouxing.view.button.AudioRecordButton
import com.sytenia.kehouxing.view.recycleview.FullyGridLayoutManager
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import io.reactivex.disposables.Disposable
import java.io.File

class PublishGrowthRecordBadgeActivity : BaseActivity(),
    BadgeContract.View,
    AudioRecordButton.AudioFinishRecorderListener {

    companion object {

        /**
         * Asks for RECORD_AUDIO first and opens this screen only once it is granted, with request
         * code 803 and the extras initView reads. On denial it only logs the denied permissions
         * joined with "、", so nothing opens.
         */
        fun startAction(
            activity: PublishGrowthRecordActivity, sendType: Int,
            ids: String, names: String, classIds: String?, path: String
        ) {
            AndPermission.with(activity)
                .permission(Manifest.permission.RECORD_AUDIO)
                .onDenied(object : Action {
                    override fun onAction(permissions: List<String>) {
                        L.d(permissions.joinToString("、"))
                        AndPermission.hasAlwaysDeniedPermission(
                            activity,
                            Manifest.permission.RECORD_AUDIO
                        )
                    }
                })
                .onGranted(object : Action {
                    override fun onAction(permissions: List<String>) {
                        val intent = Intent(activity, PublishGrowthRecordBadgeActivity::class.java)
                        intent.putExtra("classIds", classIds)
                        intent.putExtra("sendType", sendType)
                        intent.putExtra("ids", ids)
                        intent.putExtra("names", names)
                        intent.putExtra("path", path)
                        activity.startActivityForResult(intent, 803)
                    }
                })
                .start()
        }
    }

    /**
     * Replaced in initView by the "sendType" extra; it selects which badge lists are fetched and
     * is sent with the saved record.
     */
    var sendType = 2

    var ids = ""

    var classIds = ""

    var names = ""

    /**
     * Comma-separated local image paths from the "path" extra, split into files by uploadImg.
     */
    var imgPath = ""

    var voicePath = ""

    /**
     * Server path of the uploaded voice; stays empty when no voice was recorded and is passed to
     * saveRecords as is.
     */
    var remoteVoicePath = ""

    /**
     * Server image paths joined with ";" by uploadImg, filled just before saveRecord runs.
     */
    var remoteImagePath = ""

    /**
     * Null until a badge in the grid is tapped; the save button refuses to publish while null,
     * which uploadImg and saveRecord rely on when they use !!.
     */
    var selectBadge: BadgeData? = null

    lateinit var typeAdapter: BadgeTypeAdapter

    lateinit var imageAdapter: BadgeListAdapter

    lateinit var presenter: BadgeContract.Presenter

    override fun layoutId(): Int {
        return R.layout.aty_growth_record_badge
    }

    override fun initView() {
        super.initView()
        // The extras must hold sendType, ids, names and path; a missing string extra makes the !!
        // throw.
        sendType = intent.extras!!.getInt("sendType")
        ids = intent.extras!!.getString("ids")!!
        // classIds falls back to ids and is overwritten only when a non-null "classIds" extra
        // exists, e.g. ids "5" with no classIds extra gives classIds "5".
        classIds = ids
        intent.extras!!.getString("classIds")?.let { classIds = it }
        names = intent.extras!!.getString("names")!!
        imgPath = intent.extras!!.getString("path")!!

        presenter = BadgePresenter(this, this)
        typeAdapter = BadgeTypeAdapter(this)
        imageAdapter = BadgeListAdapter(this)

        findViewById<TextView>(R.id.tv_header_title).text = "选择徽章"
        findViewById<TextView>(R.id.tv_header_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_header_right).text = "保存"


        // Both grids have 4 columns; only the badge grid uses FullyGridLayoutManager.
        val type = GridLayoutManager(this, 4, RecyclerView.VERTICAL, false)
        val image = FullyGridLayoutManager(this, 4, RecyclerView.VERTICAL, false)

        findViewById<RecyclerView>(R.id.rl_growth_record_badge_type).layoutManager = type
        findViewById<RecyclerView>(R.id.rl_growth_record_badge_type).adapter = typeAdapter

        findViewById<RecyclerView>(R.id.rl_growth_record_badge_image).layoutManager = image
        findViewById<RecyclerView>(R.id.rl_growth_record_badge_image).adapter = imageAdapter

        findViewById<AudioRecordButton>(R.id.btn_badge_voice_record)
            .setAudioFinishRecorderListener(this)
    }

    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.iv_header_back).click {
            onBackPressed()
        }

        // Keeps a single selected category: all flags are cleared, the tapped one is set, the list
        // is redrawn, and its badges are fetched. selectBadge is not reset, so a badge tapped
        // under an earlier category stays chosen.
        typeAdapter.setOnItemClickListener { _, _, position ->
            val item = typeAdapter.getItem(position) as BadgeData
            typeAdapter.data.forEach {
                it.selected = false
            }
            item.selected = true
            typeAdapter.notifyDataSetChanged()
            requestBadgeByParentId(item.id)
        }

        // Same single-selection rule for badges; the tapped item becomes selectBadge, which the
        // save button checks.
        imageAdapter.setOnItemClickListener { _, _, position ->
            imageAdapter.data.forEach {
                it.selected = false
            }
            val item = imageAdapter.getItem(position) as BadgeData
            item.selected = true
            selectBadge = item
            imageAdapter.notifyDataSetChanged()
        }

        // Press-and-hold state shared by the touch closures below; it only drives log messages,
        // while the actual recording comes from AudioRecordButton.
        var canStartRecord = false
        var canStopRecord = false
        findViewById<TextView>(R.id.tv_header_title).setOnTouchListener { _, event ->
            when (event.action) {
                // A press arms canStartRecord; if the finger is still down after 1000 ms the
                // delayed block moves to the stop state.
                MotionEvent.ACTION_DOWN -> {
                    canStartRecord = true
                    canStopRecord = false
                    delay({
                        if (canStartRecord) {
                            canStartRecord = false
                            canStopRecord = true
                            L.d("开始录音")
                        }
                    }, 1000)
                }
                // Releasing within 1000 ms leaves canStartRecord set, so it is cleared and no stop
                // is logged; a longer hold reaches the canStopRecord branch.
                MotionEvent.ACTION_UP -> {
                    if (canStartRecord) {
                        canStartRecord = false
                        L.d("点击太快，未开始录音")
                    } else {
                        canStartRecord = false
                        if (canStopRecord) {
                            canStopRecord = false
                            L.d("结束录音")
                        }
                    }
                }
            }
            // Returning true consumes every touch event on the title.
            true
        }

        // Order matters: the voice must be uploaded first so remoteVoicePath is known, then
        // images, then the record save.
        findViewById<TextView>(R.id.tv_header_right).click {
            if (null == selectBadge)
                onTip("请选择徽章后再发布!")
            else
                if (voicePath.isNotEmpty()) //录音不为空需要先上传录音,调用录音接口
                    uploadVoice()
                else uploadImg()
        }
    }

    override fun initData() {
        super.initData()
        requestBadgeType()
    }

    /**
     * Fetches the top-level categories and then the badges of the first one. first() requires a
     * non-empty list and throws on an empty one.
     */
    private fun requestBadgeType() {
        GrowthInterActor().getBadgeList(sendType)
            .getObservable().subscribe(object : HttpRxObserver<HttpResult<List<BadgeData>>>(javaClass.simpleName + "##getBadgeList") {
                override fun onStart(d: Disposable) {
                    showLoadingDialog(R.string.loading)
                }

                override fun onError(e: ApiException) {
                    hideLoadingDialog()
                    accessError(e)
                }

                override fun onSuccess(result: HttpResult<List<BadgeData>>) {
                    hideLoadingDialog()
                    result.data.first()
                        .selected = true
                    typeAdapter.setNewData(result.data)
                    requestBadgeByParentId(result.data.first().id)
                }
            })
    }

    /**
     * Fetches the badges under one category and replaces the grid contents; every call shows and
     * hides its own loading dialog.
     */
    private fun requestBadgeByParentId(parentId: Int) {
        GrowthInterActor().getBadgeList(sendType, parentId)
            .getObservable().subscribe(object : HttpRxObserver<HttpResult<List<BadgeData>>>(javaClass.simpleName + "##requestBadgeByParentId") {
                override fun onStart(d: Disposable) {
                    showLoadingDialog(R.string.loading)
                }

                override fun onError(e: ApiException) {
                    hideLoadingDialog()
                    accessError(e)
                }

                override fun onSuccess(result: HttpResult<List<BadgeData>>) {
                    hideLoadingDialog()
                    imageAdapter.setNewData(result.data)
                }
            })
    }

    /**
     * On status 200 it stores the server path and moves straight to uploadImg without hiding the
     * dialog, since uploadImg shows its own; any other status hides the dialog, shows statusText
     * and stops the chain.
     */
    fun uploadVoice() {
        GrowthInterActor().uploadVoice(File(voicePath))
            .getObservable().subscribe(object :HttpRxObserver<HttpResult<String>>(javaClass.simpleName + "##uploadVoice"){
                override fun onStart(d: Disposable) {
                    showLoadingDialog(R.string.uploading)
                }

                override fun onError(e: ApiException) {
                    hideLoadingDialog()
                    accessError(e)
                }

                override fun onSuccess(result: HttpResult<String>) {
                    if (result.status == 200) {
                        remoteVoicePath = result.data
                        uploadImg()
                    } else {
                        hideLoadingDialog()
                        onTip(result.statusText)
                    }
                }
            })
    }

    fun uploadImg() {
        // Each comma-separated path becomes one File, e.g. "a.jpg,b.jpg" gives two files uploaded
        // with the selected badge id.
        GrowthInterActor().uploadRecordImage(selectBadge!!.id, imgPath.split(",").map {
            File(it)
        }).getObservable().subscribe(object : HttpRxObserver<HttpResult<Array<String>>>(javaClass.simpleName + "##uploadRecordImage"){
            override fun onStart(d: Disposable) {
                    showLoadingDialog(R.string.uploading)
                }

                override fun onError(e: ApiException) {
                    hideLoadingDialog()
                    accessError(e)
                }

                override fun onSuccess(result: HttpResult<Array<String>>) {
                    if (result.status == 200) {
                        // The returned array is joined with ";", e.g. ["x","y"] becomes "x;y".
                        remoteImagePath = result.data.joinToString(";")
                        saveRecord()
                    } else {
                        hideLoadingDialog()
                        onTip(result.statusText)
                    }
                }
        })
    }

    /**
     * Last step of the chain; it reads the stored login_id (0 when absent) and the teacher name
     * and sends them with the targets, the badge and both remote paths.
     */
    fun saveRecord() {
        val login_id = getInt("login_id", 0)
        val name = getString("user_teacher_name")
        GrowthInterActor().saveRecords(
            login_id,
            name,
            sendType,
            ids,
            names,
            selectBadge!!.id,
            selectBadge!!.badge_name,
            selectBadge!!.badge_recipient.toInt(),
            classIds,
            remoteImagePath,
            remoteVoicePath
        ).getObservable().subscribe(object : HttpRxObserver<HttpResult<String>>(javaClass.simpleName + "##saveRecord"){
            override fun onStart(d: Disposable) {
                showLoadingDialog(R.string.loading)
            }

            override fun onError(e: ApiException) {
                hideLoadingDialog()
                accessError(e)
            }

            override fun onSuccess(result: HttpResult<String>) {
                hideLoadingDialog()
                // Only status 200 returns RESULT_OK to the caller and closes the screen; otherwise
                // the screen stays open, and pressing save again reruns the whole upload chain.
                if (result.status == 200) {
                    L.d("save success")
                    onTip("成长日志上传成功!")
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    onTip(result.statusText)
                }
            }
        })
    }

    /**
     * Recorder callback: it keeps the file path, swaps the record button for the playback frame
     * and delete button, and shows the duration truncated to whole seconds, e.g. 4.7 shows "4S".
     * The play and delete listeners are set again on each recording and capture its filePath.
     */
    override fun onFinished(seconds: Float, filePath: String) {
        this.voicePath = filePath // 保存路径
        findViewById<AudioRecordButton>(R.id.btn_badge_voice_record).visibility = View.GONE
        findViewById<ImageButton>(R.id.ib_badge_voice_delete).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_badge_voice_play)
            .setImageResource(R.drawable.ic_voice_03)
        findViewById<FrameLayout>(R.id.fl_play_voice).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_badge_voice_play).text =
                "${seconds.toInt()}S"
        // Swaps in the animated drawable and starts it; the completion listener stops it and
        // restores the static icon.
        findViewById<Button>(R.id.btn_badge_voice_play).click {
            findViewById<ImageView>(R.id.iv_badge_voice_play)
                .setImageResource(R.drawable.bg_play_voice)
            (findViewById<ImageView>(R.id.iv_badge_voice_play).drawable as AnimationDrawable).start()
            MediaManager.playSound(filePath, MediaPlayer.OnCompletionListener {
                (findViewById<ImageView>(R.id.iv_badge_voice_play).drawable as AnimationDrawable).stop()
                findViewById<ImageView>(R.id.iv_badge_voice_play).setImageResource(R.drawable.ic_voice_03)
            })
        }
        // The confirmation cannot be dismissed by tapping outside. Deleting stops playback,
        // removes the file, then restores the record button and clears voicePath so publishing
        // skips the voice upload.
        findViewById<ImageButton>(R.id.ib_badge_voice_delete).click {
            MaterialDialog.Builder(this@PublishGrowthRecordBadgeActivity)
                .title(R.string.tips)
                .content("确认要删除语音文件吗? ")
                .cancelable(false)
                .positiveText("删除")
                .onPositive { _, _ ->
                    MediaManager.pause()
                    rxDeleteFile(File(filePath)) {
                        findViewById<AudioRecordButton>(R.id.btn_badge_voice_record).visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.ib_badge_voice_delete).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.fl_play_voice).visibility = View.GONE
                        voicePath = ""
                    }
                }
                .negativeText("取消")
                .show()
        }
    }

    /**
     * Releasing the player here stops any playback whenever the screen leaves the foreground.
     */
    override fun onPause() {
        MediaManager.release()
        super.onPause()
    }
}
