/*
 * ViewPager whose paging outside code can restrict through public flags. isCanSlide=false or
 * isScrolled=true stop it intercepting touches from children. isScrolled also makes it consume
 * touches without paging. The direction flags only take effect during ACTION_MOVE in onTouchEvent.
 * Any exception raised while handling a touch is caught and reported as not handled.
 */
package com.sytenia.kehouxing.view.viewpager

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 可以内嵌viewpager的多功能viewpager
 */
class MultifunctionalOutViewPager : ViewPager {

    // 颜色选择的viewpager是否正在化为初始角度
    var isScrolled = false
    
    /**是否可以向左拉，系统可以处理，我们不可以处理**/
    var isDirectLeft = true
    /**是否可以向右拉，系统可以处理，我们不可以处理**/
    var isDirectRight = true

    /** 是否可以滑动，true为正常 false为锁定 */
    var isCanSlide = true

    /**
     * The raw X and Y of the last down or accepted move, used to judge drag direction.
     */
    private var touchStartX: Float = 0.toFloat()
    private var touchStartY: Float = 0.toFloat()

    constructor(context: Context) : super(context)

    /**
     * 使用这个构造器时, 如果要使用XML对这个view进行定义, 则AttributeSet是必备的 即使不使用自定义属性
     * 否则会报Unsupported binary XML file异常
     *
     * @param context
     * @param attrs
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            // Short-circuiting means ViewPager's own interception never sees events while the
            // pager is locked or isScrolled is set.
            return if (isCanSlide && !isScrolled && super.onInterceptTouchEvent(ev)) {
                true
            } else {
                false
            }
        } catch (e: Exception) {
            return false
        }

    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        try {
            // Every event is consumed and none reaches ViewPager, so the pager stays still.
            if (isScrolled) {
                return true
            } else {
                when (ev.action) {
                 MotionEvent.ACTION_DOWN -> {
                        touchStartX = ev.rawX
                        touchStartY = ev.rawY
                    }
                    MotionEvent.ACTION_MOVE->{
                        val x = ev.rawX
                        // For example, with touchStartX=200 a move to x=230 counts as rightward.
                        // If isDirectRight is false and isCanSlide is false, the method returns
                        // false, and touchStartX stays 200.
                        if (x > touchStartX) {
                            if (!isDirectRight) {
                                return if (isCanSlide && !isScrolled && super.onTouchEvent(ev)) {
                                    true
                                } else {
                                    false
                                }
                            }
                        } else {
                            if (!isDirectLeft) {
                                return if (isCanSlide && !isScrolled && super.onTouchEvent(ev)) {
                                    true
                                } else {
                                    false
                                }
                            }
                        }
                        // The start point is updated only when the move direction was allowed, so
                        // a blocked direction keeps comparing against the older point.
                        touchStartX = ev.rawX
                        touchStartY = ev.rawY
                    }
                }
                // When the direction flag allows the move, the event reaches ViewPager even if
                // isCanSlide is false.
                return super.onTouchEvent(ev)
            }
        } catch (e: Exception) {
            return false
        }

    }
}
