/*
 * ViewPager whose swipe paging stays off until pagingEnabled is set to true.
 */
package com.qualelia.footballsession.view.custom_view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    var pagingEnabled = false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // While paging is disabled the pager neither intercepts nor consumes touches, so child
        // views still receive them and swipes never change the page.
        return if (pagingEnabled) {
            super.onInterceptTouchEvent(event)
        } else {
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (pagingEnabled) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }
}
