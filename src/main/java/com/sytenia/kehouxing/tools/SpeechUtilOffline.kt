/*
 * Wraps a system TextToSpeech engine bound to the application context and sets it to Chinese once
 * initialisation succeeds.
 */
package com.sytenia.kehouxing.tools

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * 离线语音播报，使用系统 TextToSpeech
 */
class SpeechUtilOffline(context: Context) : TextToSpeech.OnInitListener {

    private val tts = TextToSpeech(context.applicationContext, this)

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) tts.language = Locale.CHINA
    }

    /** 播报文字，打断正在播报的内容 */
    fun play(text: String) {
        // QUEUE_FLUSH drops any queued speech, and the text doubles as the utterance id.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text)
    }
}
