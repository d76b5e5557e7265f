/*
 * Locates the app's external cache directory and checks whether external storage is mounted.
 */
package com.sytenia.kehouxing.extension

import android.content.Context
import android.os.Build
import android.os.Environment
import java.io.File

/** 缓存地址 */
fun getExternalCacheDir(context: Context): File? {
    // Above FROYO the platform getter is used, which may return null when storage is unavailable.
    return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
        //获取应用的外部缓存目录
        context.externalCacheDir
    } else {
        //获取 外部储存地址
        val cachePath = "/Android/data/${context.packageName}/cache/"
        File(Environment.getExternalStorageDirectory().path + cachePath)
    }
}

/** 判断SDcard 是否存在 */
fun isExitsSdcard(): Boolean {
    val sdState = Environment.getExternalStorageState() ?: return false
    return sdState == Environment.MEDIA_MOUNTED
}
