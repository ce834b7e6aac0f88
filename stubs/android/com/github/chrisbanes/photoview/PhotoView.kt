// Stand-in for com.github.chrisbanes:PhotoView (com.github.chrisbanes.photoview.PhotoView), which is
// not served by any registry here. It shows the image like an ImageView, without pinch zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle)
