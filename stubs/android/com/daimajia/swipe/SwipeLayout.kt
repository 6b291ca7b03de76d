// Stand-in for com.daimajia.swipe's SwipeLayout, which is not served here: the first child is the
// bottom view and the last the surface; a swipe to the left slides the surface aside and reveals
// the bottom view, a swipe back closes it.
package com.daimajia.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

class SwipeLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    enum class ShowMode { LayDown, PullOut }

    interface SwipeListener {
        fun onOpen(layout: SwipeLayout)
    }

    private val swipeListeners = ArrayList<SwipeListener>()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var isOpen = false

    /** PullOut keeps the bottom view hidden until a swipe pulls it out; LayDown leaves it under the surface. */
    var showMode = ShowMode.PullOut
        set(value) {
            field = value
            setOpen(isOpen)
        }

    val currentBottomView: View?
        get() = if (childCount > 1) getChildAt(0) else null

    fun addSwipeListener(listener: SwipeListener) {
        swipeListeners.add(listener)
    }

    fun removeAllSwipeListener() {
        swipeListeners.clear()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) downX = ev.x
        return ev.actionMasked == MotionEvent.ACTION_MOVE && Math.abs(ev.x - downX) > touchSlop
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = ev.x
            MotionEvent.ACTION_UP -> {
                val dx = ev.x - downX
                if (dx < -touchSlop) setOpen(true) else if (dx > touchSlop) setOpen(false)
            }
        }
        return true
    }

    private fun setOpen(open: Boolean) {
        val bottom = currentBottomView ?: return
        getChildAt(childCount - 1).translationX = if (open) -bottom.width.toFloat() else 0f
        bottom.visibility = if (open || showMode == ShowMode.LayDown) View.VISIBLE else View.INVISIBLE
        if (open && !isOpen) swipeListeners.forEach { it.onOpen(this) }
        isOpen = open
    }
}

open class SimpleSwipeListener : SwipeLayout.SwipeListener {
    override fun onOpen(layout: SwipeLayout) {
    }
}
