/*
 * Toolbar that sends its title text and title color to a child TextView with id custom_title
 * instead of the built-in title.
 */
package com.qualelia.footballsession.view.custom_view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.footballsessions.club.education.android.R

class CustomToolbar : Toolbar {
    override fun setTitle(title: CharSequence?) {
        // super is not called, so the layout must contain the custom_title view, and that view is
        // looked up again on every call rather than cached.
        val toolbarTitle = findViewById<TextView>(R.id.custom_title)
        toolbarTitle.text = title
        invalidate()
    }

    override fun setTitleTextColor(color: Int) {
        val toolbarTitle = findViewById<TextView>(R.id.custom_title)
        toolbarTitle.setTextColor(color)
        invalidate()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}
