/*
 * Groups helpers used around face recognition: a screen wake lock kept in one shared field, raw
 * model bytes, a per-install ID kept in default preferences, and JPEG saving. acquireWakeLock and
 * releaseWakeLock pair up through that field.
 */
package com.sytenia.kehouxing.tools.facepp

import android.content.Context
import android.graphics.Bitmap
import android.os.PowerManager
import android.preference.PreferenceManager
import com.sytenia.kehouxing.tools.FilePathU
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

object ConUtil {

    private var wakeLock: PowerManager.WakeLock? = null

    /** 识别期间保持屏幕常亮 */
    @Suppress("DEPRECATION")
    fun acquireWakeLock(context: Context) {
        // Only creates and acquires when none is stored, so repeated calls don't stack;
        // releaseWakeLock clears the field so the next call takes a fresh lock.
        if (wakeLock == null) {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "kehouxing:facepp")
            wakeLock!!.acquire()
        }
    }

    fun releaseWakeLock() {
        wakeLock?.let { if (it.isHeld) it.release() }
        wakeLock = null
    }

    /** raw 资源的全部字节（模型文件） */
    fun getFileContent(context: Context, rawId: Int): ByteArray {
        return context.resources.openRawResource(rawId).use { it.readBytes() }
    }

    /** 本机安装标识：第一次生成 UUID 存在配置里，以后一直用它 */
    fun getUUIDString(context: Context): String {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        // A stored ID wins; otherwise the new one is written with apply, which saves in the
        // background.
        return pref.getString("facepp_uuid", null)
                ?: UUID.randomUUID().toString().also { pref.edit().putString("facepp_uuid", it).apply() }
    }

    /** 图片存到应用的人脸目录，返回文件路径 */
    fun saveBitmap(context: Context, bitmap: Bitmap): String {
        val dir = FilePathU.faceImagePath
        dir.mkdirs()
        // createTempFile picks a unique name starting with face_ and ending in .jpg, so saves
        // don't overwrite each other.
        val file = File.createTempFile("face_", ".jpg", dir)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }
}
