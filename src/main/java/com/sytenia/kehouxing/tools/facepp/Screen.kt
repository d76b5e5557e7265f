/*
 * Caches the display width in pixels; it reads 0 until initialize runs.
 */
package com.sytenia.kehouxing.tools.facepp

import android.content.Context

/**
 * 屏幕尺寸，initialize 之后可读
 */
object Screen {
    var mScreenWidth = 0

    fun initialize(context: Context) {
        mScreenWidth = context.resources.displayMetrics.widthPixels
    }
}
