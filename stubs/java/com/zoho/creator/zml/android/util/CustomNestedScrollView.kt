// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView
import kotlin.math.abs

class CustomNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NestedScrollView(context, attrs) {

    private var scrollListener: OnScrollListener? = null
    private var needToAvoidHorizontalScroll = false
    private var downX = 0f
    private var downY = 0f

    fun setOnScrollListener(listener: OnScrollListener?) {
        scrollListener = listener
    }

    /** When set, mostly horizontal drags are left to the children (e.g. wide web content). */
    fun setNeedToAvoidHorizontalScroll(avoid: Boolean) {
        needToAvoidHorizontalScroll = avoid
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (needToAvoidHorizontalScroll) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.x
                    downY = ev.y
                }
                MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > abs(ev.y - downY)) return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.onScrollChanged(l, t, oldl, oldt)
    }

    interface OnScrollListener {
        fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int)
    }
}
