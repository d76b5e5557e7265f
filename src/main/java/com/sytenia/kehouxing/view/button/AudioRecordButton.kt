/*
 * A press-and-hold voice recorder. A touch down starts a MediaRecorder writing AAC in MPEG-4 to a
 * new timestamped file in PathU.rootDir and swaps the label. An up or a cancel stops it, restores
 * the label and reports the seconds since the down. A non-null recorder marks a recording in
 * progress.
 */
package com.sytenia.kehouxing.view.button

import android.content.Context
import android.media.MediaRecorder
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Button
import com.sytenia.kehouxing.tools.PathU
import java.io.File

/**
 * 按住录音的按钮: 按下开始录音, 松开结束录音并回调录音时长(秒)和文件路径
 */
class AudioRecordButton(context: Context, attrs: AttributeSet) : Button(context, attrs) {

    interface AudioFinishRecorderListener {
        fun onFinished(seconds: Float, filePath: String)
    }

    private var listener: AudioFinishRecorderListener? = null
    private var recorder: MediaRecorder? = null
    private var filePath = ""
    private var startTime = 0L
    private var normalText: CharSequence = ""

    fun setAudioFinishRecorderListener(l: AudioFinishRecorderListener) {
        listener = l
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> startRecord()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopRecord()
        }
        // Consuming every event, including the down, keeps the up and cancel coming to this view.
        return true
    }

    private fun startRecord() {
        filePath = File(PathU.rootDir, "voice_${System.currentTimeMillis()}.m4a").path
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(filePath)
            prepare()
            start()
        }
        startTime = System.currentTimeMillis()
        normalText = text
        text = "松开 结束"
    }

    private fun stopRecord() {
        val r = recorder ?: return
        // Cleared first, so a second up or cancel returns above instead of reporting twice.
        recorder = null
        // stop() throws when released right after start with nothing recorded
        try {
            r.stop()
        } catch (e: RuntimeException) {
        }
        r.release()
        text = normalText
        // For example, a down at t=1000 ms and an up at t=2100 ms report 1.1 seconds.
        listener?.onFinished((System.currentTimeMillis() - startTime) / 1000f, filePath)
    }
}
