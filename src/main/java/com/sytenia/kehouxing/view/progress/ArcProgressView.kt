/*
 * Draws a translucent black full ring, then the progress arc on top, painted with a sweep gradient
 * of arcColors. Each setter stores its value and invalidates, so onDraw works from the latest
 * colors, progress and max.
 */
package com.sytenia.kehouxing.view.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View

/**
 * 圆环进度：灰色底环上从顶部顺时针画出 progress / max 的彩色圆弧
 */
class ArcProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var arcColors = intArrayOf(Color.GRAY, Color.GRAY)
    private var progress = 0
    private var max = 100
    private val strokeWidth = 6 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = this@ArcProgressView.strokeWidth
    }
    private val rect = RectF()

    fun setArcColors(colors: IntArray) {
        arcColors = colors
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    fun setMax(max: Int) {
        this.max = max
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = strokeWidth / 2
        // Inset by half the stroke so the ring's outer edge stays inside the padding.
        rect.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        paint.shader = null
        paint.color = Color.parseColor("#1F000000")
        canvas.drawArc(rect, 0f, 360f, false, paint)
        // Zero or negative progress, or max <= 0, leaves only the track and avoids dividing by
        // zero.
        if (max <= 0 || progress <= 0) return
        paint.color = Color.BLACK // 不透明，只用 shader 的颜色
        paint.shader = SweepGradient(rect.centerX(), rect.centerY(), arcColors, null)
        canvas.save()
        // SweepGradient starts at three o'clock; turning the canvas -90 degrees moves both the
        // gradient start and the arc start to the top.
        canvas.rotate(-90f, rect.centerX(), rect.centerY())
        // For example, progress 30 of max 120 sweeps 90 degrees; progress above max is capped at a
        // full 360.
        canvas.drawArc(rect, 0f, 360f * Math.min(progress, max) / max, false, paint)
        canvas.restore()
    }
}
