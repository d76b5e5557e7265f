/*
 * Glide transformation that copies the source bitmap onto a pooled ARGB_8888 bitmap of the same
 * size and draws a decoded drawable resource near its bottom-right corner. The resource is decoded
 * again on every transform call, and the disk cache key comes only from the ID bytes.
 */
package com.seldevel.registrationlib.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * 实现图片加水印，需要传入一个Context和水印的图片资源id
 */

class WaterMaskTransformation(val context: Context, val maskId: Int) : BitmapTransformation() {
    private val VERSION = 1
    /**
     * The key includes the creation time in milliseconds, so instances made at different moments
     * never share a disk cache key.
     */
    private val ID = WaterMaskTransformation::class.java.name + "." + System.currentTimeMillis()
    private val ID_BYTES = ID.toByteArray(Key.CHARSET)
    private val paint = Paint()
    init {
        paint.style = Paint.Style.FILL
    }
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
       messageDigest.update(ID_BYTES)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // The output size follows the source bitmap; outWidth and outHeight are not used.
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setHasAlpha(true)
        val maskBmp = BitmapFactory.decodeResource(context.resources, maskId).copy(Bitmap.Config.ARGB_8888, true)
        maskBmp.setHasAlpha(true)
        val maskBmpWidth = maskBmp.width
        val maskBmpHeight = maskBmp.height
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        // The mask sits 20 px in from the right and bottom edges; for example, a 500x400 source
        // with a 100x50 mask draws it at (380, 330).
        canvas.drawBitmap(maskBmp, (width - maskBmpWidth -20).toFloat(), (height - maskBmpHeight -20).toFloat(), null)
        return bitmap
    }


}
