/*
 * Decodes camera JPEG bytes at a reduced size and saves bitmaps as JPEG files in the cache
 * directory.
 */
package com.sytenia.kehouxing.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

object BitmapUtils {

    /**
     * 按屏幕大小采样解码拍照数据，避免大图占用过多内存
     */
    fun decodeSampledBitmapFromByte(context: Context, data: ByteArray): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(data, 0, data.size, options)
        val metrics = context.resources.displayMetrics
        var sampleSize = 1
        // The sample size doubles while a further halving would still cover the screen in both
        // dimensions. For example, a 3000x4000 image on a 1080x1920 screen: 1500 and 2000 pass,
        // 750 fails, so the size is 2 and the result is 1500x2000.
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2
        }
        options.inSampleSize = sampleSize
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeByteArray(data, 0, data.size, options)
    }

    /**
     * 保存为 jpg 文件，返回文件的 Uri
     */
    fun savePicture(context: Context, bitmap: Bitmap): Uri {
        // The millisecond timestamp names each file, and the internal cache is used when there is
        // no external cache.
        val file = File(context.externalCacheDir ?: context.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
        // use closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }
}
