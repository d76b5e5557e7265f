/*
 * Plays one file at a time through a single shared MediaPlayer, which is created on first use and
 * reset before each play.
 */
package com.sytenia.kehouxing.tools.audio

import android.media.AudioManager
import android.media.MediaPlayer

/**
 * 录音播放
 */
object MediaManager {

    private var mediaPlayer: MediaPlayer? = null

    fun playSound(filePath: String, onCompletionListener: MediaPlayer.OnCompletionListener) {
        val player = mediaPlayer ?: MediaPlayer().also { mediaPlayer = it }
        player.reset()
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player.setOnCompletionListener(onCompletionListener)
        try {
            player.setDataSource(filePath)
            // prepare is synchronous, so the caller waits until the file is ready. Failures are
            // only printed.
            player.prepare()
            player.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun pause() {
        mediaPlayer?.let { if (it.isPlaying) it.pause() }
    }

    fun release() {
        mediaPlayer?.release()
        // Clearing the field makes the next playSound create a fresh player.
        mediaPlayer = null
    }
}
