/*
 * ScrollView that claims a gesture from its children once the finger has moved vertically past the
 * system touch slop since ACTION_DOWN. Horizontal travel is ignored, and any other case falls back
 * to ScrollView's own interception.
 */
package com.sytenia.kehouxing.view.recycleview

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ScrollView

class ScrollInterceptScrollView : ScrollView {

    /**
     * The distance in pixels below which a move still counts as a tap, read once in each
     * constructor.
     */
    private var mTouchSlop: Int = 0
    private var downX: Int = 0
    private var downY: Int = 0

    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates are used, so the view's own scrolling does not change the
                // measured distance.
                downX = ev.rawX.toInt()
                downY = ev.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val moveY = ev.rawY.toInt()
                // For example, with a slop of 16 and a down at y=300, a move to y=317 gives 17,
                // which exceeds 16, so the event is intercepted.
                if (Math.abs(moveY - downY) > mTouchSlop) {
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
